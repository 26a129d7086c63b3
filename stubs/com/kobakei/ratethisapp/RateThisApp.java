/*
 * Stand-in for a rate-this-app prompt library that no registry here serves. It counts launches
 * in its own preferences and, once enough launches have passed, asks once whether to rate the app.
 */
package com.kobakei.ratethisapp;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

public class RateThisApp {

    private static final String PREFS = "rate_this_app";
    private static final String KEY_LAUNCHES = "launch_count";
    private static final String KEY_ASKED = "asked";
    private static final int LAUNCHES_UNTIL_PROMPT = 10;

    /** Records one launch. */
    public static void onCreate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1).apply();
    }

    /** Shows the prompt when enough launches were recorded and it was not shown before. */
    public static boolean showRateDialogIfNeeded(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_ASKED, false) || prefs.getInt(KEY_LAUNCHES, 0) < LAUNCHES_UNTIL_PROMPT) {
            return false;
        }
        prefs.edit().putBoolean(KEY_ASKED, true).apply();
        // Both buttons only close the dialog here, unlike the library, whose rate button opens the
        // app's store listing.
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }
}
