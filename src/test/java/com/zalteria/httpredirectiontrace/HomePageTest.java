/*
 * Drives MainActivity's URL form under Robolectric. Typing followed by the IME done action, or
 * leaving the field, triggers validation. Validation may rewrite the text, sets or clears the
 * error on the TextInputLayout, and enables or disables Go. Go starts ReportSummaryActivity with
 * the URL and header extras, while an invalid URL gives a toast and starts nothing. The expansion
 * panel's state must survive recreate, and a shared text intent fills the field both at launch and
 * through newIntent.
 */
package com.zalteria.httpredirectiontrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.github.florent37.expansionpanel.ExpansionLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.zalteria.httpredirectiontrace.report.ReportSummaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /**
     * Sets the text, then fires IME_ACTION_DONE, which is how these tests make the form validate
     * what was typed.
     */
    private static void type(MainActivity activity, String text) {
        EditText url = activity.findViewById(R.id.input_url);
        url.setText(text);
        url.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Returns the field's error as a String, or null when none is shown, so it can be compared
     * with resource strings.
     */
    private static String error(MainActivity activity) {
        CharSequence error = ((TextInputLayout) activity.findViewById(R.id.input_url_box)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void typedHostIsValidatedAndGoOpensTheTrace() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button go = activity.findViewById(R.id.btn_go);
        TextView url = activity.findViewById(R.id.input_url);

        type(activity, "");
        assertEquals(activity.getString(R.string.enter_url_error_required), error(activity));
        assertFalse(go.isEnabled());

        type(activity, "example.com/a b");
        assertEquals("http://example.com/a%20b", url.getText().toString());
        assertNull(error(activity));
        assertTrue(go.isEnabled());

        ((EditText) activity.findViewById(R.id.input_user_agent)).setText("agent/1");
        ((EditText) activity.findViewById(R.id.input_cookie)).setText("k=v");
        go.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportSummaryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://example.com/a%20b", started.getStringExtra("website_url"));
        assertEquals("agent/1", started.getStringExtra("http_header_user_agent"));
        assertEquals("k=v", started.getStringExtra("http_header_cookie"));
        // en-US is expected for accept-language even though no language was set on the form.
        assertEquals("en-US", started.getStringExtra("http_header_accept_language"));
    }

    @Test
    public void nonAsciiHostBecomesPunycodeAndLeavingTheFieldValidates() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText url = activity.findViewById(R.id.input_url);
        url.requestFocus();
        url.setText("http://bücher.example/path");
        url.clearFocus();
        // Losing focus alone triggers validation: the non-ASCII host is converted to its punycode
        // form and Go becomes enabled.
        assertEquals("http://xn--bcher-kva.example/path", url.getText().toString());
        assertTrue(activity.findViewById(R.id.btn_go).isEnabled());
    }

    @Test
    public void invalidUrlsShowTheirErrorAndGoRefuses() {
        // Turning pref_http_sanitize_url off before the activity is built keeps input from being
        // rewritten, so the bad scheme and the space in the host reach validation as typed. commit
        // writes synchronously, so the activity reads the new value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("pref_http_sanitize_url", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button go = activity.findViewById(R.id.btn_go);

        type(activity, "ftp://example.com");
        assertEquals(activity.getString(R.string.enter_url_error_start), error(activity));
        assertFalse(go.isEnabled());

        type(activity, "http://exa mple");
        assertEquals(activity.getString(R.string.enter_url_error_malformed), error(activity));

        // Go is forced on so the click handler's own check runs. It shows a toast and starts no
        // activity.
        go.setEnabled(true);
        go.performClick();
        assertEquals(activity.getString(R.string.enter_url_error_start), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void optionsPanelTogglesAndKeepsItsStateOverRotation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ExpansionLayout panel = controller.get().findViewById(R.id.expansionLayout);
        // The panel starts collapsed. Its header is taken to be the sibling just before it in the
        // parent, and clicking that header expands it.
        assertFalse(panel.isExpanded());
        ((android.view.ViewGroup) panel.getParent()).getChildAt(
                ((android.view.ViewGroup) panel.getParent()).indexOfChild(panel) - 1).performClick();
        assertTrue(panel.isExpanded());

        // recreate destroys and rebuilds the activity with saved state, and the new panel must
        // still be expanded.
        controller.recreate();
        assertTrue(((ExpansionLayout) controller.get().findViewById(R.id.expansionLayout)).isExpanded());

        panel = controller.get().findViewById(R.id.expansionLayout);
        // Collapsing and recreating again shows that the closed state is restored as well, not
        // just a default.
        panel.toggle(false);
        controller.recreate();
        assertFalse(((ExpansionLayout) controller.get().findViewById(R.id.expansionLayout)).isExpanded());
    }

    @Test
    public void sharedLinkFillsTheField() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "example.org/shared").putExtra(Intent.EXTRA_SUBJECT, (String) null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, share).setup();
        TextView url = controller.get().findViewById(R.id.input_url);
        assertEquals("http://example.org/shared", url.getText().toString());

        // newIntent delivers a second share to the running activity. A URL that already has https
        // keeps it, and Go is enabled.
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://example.net/again"));
        assertEquals("https://example.net/again", url.getText().toString());
        assertTrue(controller.get().findViewById(R.id.btn_go).isEnabled());
    }
}
