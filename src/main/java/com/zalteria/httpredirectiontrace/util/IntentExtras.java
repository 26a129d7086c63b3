/*
 * Static helpers that read a string extra from an Intent and write all of its extras to the debug
 * log.
 */
package com.zalteria.httpredirectiontrace.util;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Objects;

public class IntentExtras {
    private static final String TAG = IntentExtras.class.getSimpleName();

    public static String getExtraString(Intent intent, String key) {
        // Returns null when the intent has no extras bundle at all. Otherwise it returns the
        // string stored under key, which can still be null if the key is absent.
        return (intent.getExtras() == null) ? null : intent.getStringExtra(key);
    }

    public static void logExtras(Intent intent) {
        Bundle extras = intent.getExtras();

        if (extras != null) {
            // Each entry is logged with its key, its value and its runtime class name.
            for (String key : extras.keySet()) {
                Object extra = extras.get(key);
                // A key mapped to null is logged as "null (null)".
                Log.d(TAG, String.format(">>> %s %s (%s)", key, Objects.toString(extra), extra != null ? extra.getClass().getName() : null));
            }
        }
    }
}
