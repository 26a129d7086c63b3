/*
 * Drives the settings screen under Robolectric. A list of three headers opens a preference
 * fragment in android.R.id.tabcontent, and up or back returns to the headers. Tests check that
 * summaries follow changes, the HTTP screen's defaults, the About version and feedback chooser,
 * and which fragment class names the activity accepts. The open helper clicks a header, idles the
 * looper so the fragment transaction runs, and returns the shown fragment.
 */
package com.zalteria.httpredirectiontrace.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;
import androidx.preference.TwoStatePreference;

import com.zalteria.httpredirectiontrace.MainActivity;
import com.zalteria.httpredirectiontrace.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The header list is located by position: the content view's first child, then that child's
     * first child. A change to this view structure breaks the casts.
     */
    private static ListView headers(SettingsActivity activity) {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (ListView) root.getChildAt(0);
    }

    private static PreferenceFragmentCompat open(SettingsActivity activity, int header) {
        ListView list = headers(activity);
        // The click passes no view and uses the header index as both position and id.
        list.performItemClick(null, header, header);
        shadowOf(Looper.getMainLooper()).idle();
        // hasHeaders becoming false confirms the fragment replaced the header list.
        assertFalse(activity.hasHeaders());
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
    }

    @Test
    public void headerOpensItsScreenAndSummaryFollowsAChange() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = headers(activity);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("General", list.getAdapter().getItem(0).toString());
        assertEquals("About", list.getAdapter().getItem(2).toString());
        ActionBar bar = activity.getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        PreferenceFragmentCompat general = open(activity, 0);
        ListPreference theme = general.findPreference("pref_theme");
        assertEquals("Indigo (default)", theme.getSummary().toString());
        // callChangeListener returning true means the change is accepted; setValue then stores it,
        // and the summary switches to the new entry's label.
        assertTrue(theme.callChangeListener("theme_red"));
        theme.setValue("theme_red");
        assertEquals("Red", theme.getSummary().toString());
        assertEquals("Automatic", general.findPreference("pref_dark_mode").getSummary().toString());

        // Up from a settings screen returns to the headers without any toast.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.hasHeaders());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Back on the header list shows the apply-changes toast, and the declared parent for up
        // navigation is MainActivity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.pref_apply_changes), ShadowToast.getTextOfLatestToast());
        Intent up = androidx.core.app.NavUtils.getParentActivityIntent(activity);
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
    }

    @Test
    public void httpRequestScreenHasTheDefaultsTheTraceReads() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat http = open(activity, 1);
        SeekBarPreference timeout = http.findPreference("pref_http_connection_timeout");
        // The timeout slider starts at 5 and defaults to 60, and the redirect limit defaults to
        // 20. TraceTest lowers the limit to 3 through the same key.
        assertEquals(5, timeout.getMin());
        assertTrue(timeout.getShowSeekBarValue());
        assertEquals(60, timeout.getValue());
        assertEquals(20, ((SeekBarPreference) http.findPreference("pref_http_redirects_max")).getValue());
        // These four switches default to on, and cookie clearing defaults to off.
        String[] on = {"pref_http_validate_TLS", "pref_http_sanitize_url", "pref_http_convert_idn", "pref_http_redirect_follow"};
        for (String key : on) {
            assertTrue(key, ((TwoStatePreference) http.findPreference(key)).isChecked());
        }
        assertFalse(((TwoStatePreference) http.findPreference("pref_http_clear_cookies")).isChecked());

        // Back from a screen returns to the headers, unlike back on the headers, which shows a
        // toast.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.hasHeaders());
    }

    @Test
    public void aboutShowsTheVersionAndFeedbackOpensAMailChooser() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat about = open(activity, 2);
        assertEquals("0.6", about.findPreference("pref_app_name").getSummary().toString());

        Preference feedback = about.findPreference("pref_send_feedback");
        feedback.performClick();
        // getNextStartedActivity returns the intent started by the click, here a chooser wrapping
        // the mail intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.pref_about_send_feedback_header),
                chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The inner intent is typed as an email message and carries one recipient and a subject
        // built from the app name.
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback: " + activity.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void onlyTheAppsSettingsScreensMayOpen() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Only the app's own preference fragments are accepted; an arbitrary class name and a
        // non-fragment class are both rejected.
        assertTrue(activity.isValidFragment(GeneralPreferenceFragment.class.getName()));
        assertFalse(activity.isValidFragment("com.example.Injected"));
        assertFalse(activity.isValidFragment(SettingsTest.class.getName()));
    }
}
