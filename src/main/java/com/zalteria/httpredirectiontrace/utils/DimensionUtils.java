/*
 * Single helper for turning layout sizes given in dp into pixel counts.
 */
package com.zalteria.httpredirectiontrace.utils;

import android.content.Context;
import android.util.TypedValue;

public class DimensionUtils {

    /**
     * Converts density-independent pixels to whole pixels for the context's screen density.
     */
    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel. At density 1.5, 10 dp is 15.0 px, and 3 dp is 4.5 px, which
        // rounds to 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
