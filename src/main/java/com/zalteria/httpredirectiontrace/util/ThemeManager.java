/*
 * Reads the theme preferences when it is constructed, applies the chosen style to the activity,
 * sets the app-wide night mode and can force a black window background. Because setTheme only
 * affects views inflated after it is called, the object should be built before the activity
 * inflates its layout. After that, it resolves theme attributes, such as colorPrimaryDark for the
 * status bar, from the activity's current theme.
 */
package com.zalteria.httpredirectiontrace.util;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.zalteria.httpredirectiontrace.R;

public class ThemeManager {
    private AppCompatActivity activity;
    private SharedPreferences prefs;
    private String themeName;

    public ThemeManager(AppCompatActivity activity) {
        this.activity = activity;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Missing preferences fall back to the defaults given here, so a first run uses
        // theme_default with dark theme off and dark_mode_auto.
        themeName = prefs.getString("pref_theme", "theme_default");

        boolean dark_theme = prefs.getBoolean("pref_dark_theme", false);
        String dark_mode = prefs.getString("pref_dark_mode", "dark_mode_auto");
        boolean black_oled = prefs.getBoolean("pref_black_oled", false);
        // The base style is applied before any night-mode decision, whatever the dark settings
        // are.
        activity.setTheme(getThemeResId(themeName));

        if (dark_theme) {
            if (dark_mode != null) {
                // Force OLED pure black? Check current SYSTEM MODE
                int systemMode = activity.getResources().getConfiguration().uiMode;
                // The night bits of uiMode are masked out and compared, so this is true only if
                // the configuration at construction time is already night.
                boolean isSystemModeDeviceDark = (systemMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

                // A dark_mode string that matches none of the cases leaves both the night mode and
                // the window background unchanged.
                switch (dark_mode) {
                    case "dark_mode_always": // -- Dark Always On
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

                        // In always-dark mode, the black background is applied whatever the
                        // current system configuration is.
                        if (black_oled)
                            applyBlackBackground();

                        break;

                    case "dark_mode_auto": // -- Dark Auto
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_TIME);

                        // In auto mode, black is applied only if the device is already dark at
                        // construction time. Dark states reached later do not get it from this
                        // code.
                        if (black_oled && isSystemModeDeviceDark)
                            applyBlackBackground();

                        break;

                    case "dark_mode_system": // -- Follow System
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

                        if (black_oled && isSystemModeDeviceDark) {
                            applyBlackBackground();
                        }

                        break;
                }
            }

        } else {
            // Night mode off
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    /**
     * Maps a preference value to a style resource. Any unrecognised name, for example theme_blue,
     * falls through to the default case and returns AppTheme.
     */
    public int getThemeResId(String themeName) {
        switch (themeName) {
            case "theme_default":
                return R.style.AppTheme_DarkActionBar;

            case "theme_red":
                return R.style.AppTheme_Red;

            case "theme_day_night":
                return R.style.AppTheme_DayNight;

            default:
                return R.style.AppTheme;
        }
    }

    public TypedValue resolveThemeAttr(int attrRes) {
        TypedValue value = new TypedValue();
        // Passing true follows attribute references, so data holds the final resolved value and
        // not a reference to another attribute.
        activity.getTheme().resolveAttribute(attrRes, value, true);
        return value;
    }

    public void applyBlackBackground() {
        activity.getWindow().setBackgroundDrawableResource(android.R.color.black);
    }

    public void enableTranslucentStatus() {
        // The flag is applied only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public void applyStatusBarColor() {
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            activity.getWindow().setStatusBarColor(getPrimaryDarkColor());
    }

    public int getPrimaryDarkColor() {
        // For a color attribute, data holds the resolved ARGB color int.
        return resolveThemeAttr(R.attr.colorPrimaryDark).data;
    }
}
