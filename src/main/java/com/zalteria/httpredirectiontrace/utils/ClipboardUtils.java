/*
 * Puts plain text on the system clipboard under a label, and can confirm the copy with a short
 * toast.
 */
package com.zalteria.httpredirectiontrace.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.zalteria.httpredirectiontrace.R;

@SuppressWarnings("unused")
public class ClipboardUtils {

    public static void copyText(Context context, String title, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(title, text);
        cm.setPrimaryClip(clip);
    }

    public static void copyTextWithToast(Context context, String title, String text, boolean toast) {
        copyText(context, title, text);
        if (toast) {
            // The clipboard_copy string is used as a format string, and the title fills its
            // placeholder.
            Toast.makeText(context, String.format(context.getText(R.string.clipboard_copy).toString(), title), Toast.LENGTH_SHORT).show();
        }
    }

}
