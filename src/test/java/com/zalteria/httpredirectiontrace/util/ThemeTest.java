/*
 * Robolectric tests that write the four theme preferences into the default SharedPreferences and
 * then build real activities. They check the toolbar colour, the resolved colorPrimaryDark
 * attribute, the style each theme name maps to, and the night mode and window background that the
 * dark-mode settings give. Preferences are always written before an activity is built, because the
 * tests expect them to be read during setup. AppCompatDelegate's default night mode is global, so
 * each check reads the value left by the activity built just before it.
 */
package com.zalteria.httpredirectiontrace.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.zalteria.httpredirectiontrace.MainActivity;
import com.zalteria.httpredirectiontrace.R;
import com.zalteria.httpredirectiontrace.report.detail.ReportDetailActivity;
import com.zalteria.httpredirectiontrace.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    /**
     * commit() writes synchronously, so the next activity built already sees all four values; the
     * tests pair black=true with a pure black window background in always-dark mode.
     */
    private static void prefs(String theme, boolean dark, String mode, boolean black) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_theme", theme).putBoolean("pref_dark_theme", dark)
                .putString("pref_dark_mode", mode).putBoolean("pref_black_oled", black).commit();
    }

    /**
     * Assumes the layout has a Toolbar with id toolbar whose background is a plain ColorDrawable;
     * any other drawable makes the cast throw and fails the test.
     */
    private static int toolbarColor(androidx.appcompat.app.AppCompatActivity activity) {
        return ((ColorDrawable) ((Toolbar) activity.findViewById(R.id.toolbar)).getBackground()).getColor();
    }

    @Test
    public void chosenThemeColoursEveryScreen() {
        // Dark theme is off here, so the test expects MODE_NIGHT_NO even though the mode key says
        // auto; with dark theme on, the same key gives MODE_NIGHT_AUTO_TIME in the last test.
        prefs("theme_red", false, "dark_mode_auto", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Color.parseColor("#F44336"), toolbarColor(main));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        // Same preferences on other screens: the red colour must reach the detail toolbar too,
        // while the settings screen is checked through its theme because no toolbar is looked up
        // there.
        ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class).setup().get();
        assertEquals(Color.parseColor("#F44336"), toolbarColor(detail));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        android.util.TypedValue value = new android.util.TypedValue();
        // With resolveRefs true, colour references are followed, so value.data holds the final
        // ARGB int rather than a resource id.
        settings.getTheme().resolveAttribute(R.attr.colorPrimaryDark, value, true);
        assertEquals(Color.parseColor("#D32F2F"), value.data);
    }

    @Test
    public void eachThemeNameHasItsStyle() {
        // The activity only supplies a ThemeManager instance; getThemeResId is checked as a lookup
        // from preference value to style, and theme_blue_grey maps to the base AppTheme.
        ThemeManager manager = new ThemeManager(Robolectric.buildActivity(ReportDetailActivity.class).setup().get());
        assertEquals(R.style.AppTheme_DarkActionBar, manager.getThemeResId("theme_default"));
        assertEquals(R.style.AppTheme_Red, manager.getThemeResId("theme_red"));
        assertEquals(R.style.AppTheme_DayNight, manager.getThemeResId("theme_day_night"));
        assertEquals(R.style.AppTheme, manager.getThemeResId("theme_blue_grey"));
    }

    @Test
    public void darkModesSetTheNightModeAndBlackBackground() {
        // Each block rewrites all four preferences and builds a new activity, because the night
        // mode is set globally during setup and stays between builds.
        prefs("theme_day_night", true, "dark_mode_always", true);
        ReportDetailActivity activity = Robolectric.buildActivity(ReportDetailActivity.class).setup().get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Always-dark with black on expects the decor view's background to be a ColorDrawable of
        // exactly Color.BLACK.
        assertEquals(Color.BLACK, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());

        prefs("theme_day_night", true, "dark_mode_system", true);
        activity = Robolectric.buildActivity(ReportDetailActivity.class).setup().get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());

        prefs("theme_day_night", true, "dark_mode_auto", false);
        // The activity is not kept; only the global night mode it sets is checked.
        Robolectric.buildActivity(ReportDetailActivity.class).setup();
        assertEquals(AppCompatDelegate.MODE_NIGHT_AUTO_TIME, AppCompatDelegate.getDefaultNightMode());
    }
}
