/*
 * Decides whether the device counts as a tablet from its configured screen size class.
 */
package com.zalteria.httpredirectiontrace.utils;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtils {

    /**
     * True on large and extra large screens, the ones that get the layout-large variant of
     * activity_report_summary with the detail frame beside the list.
     */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits. The size constants rise from small through normal and
        // large to xlarge, so the comparison is true for the top two classes.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
