/*
 * Loads the about preferences, sets the app name entry's summary, and makes the send feedback
 * entry open a chooser for an email to support.
 */
package com.zalteria.httpredirectiontrace.settings;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ShareCompat;
import androidx.preference.Preference;

import com.zalteria.httpredirectiontrace.R;

import java.util.Objects;

/**
 * This fragment shows the about preferences.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AboutPreferenceFragment  extends CustomPreferenceFragmentCompat {

    private boolean sendFeedback(final Preference preference) {
        // The message/rfc822 type offers the chooser apps that accept email messages; getActivity
        // must be non-null or requireNonNull throws.
        ShareCompat.IntentBuilder.from(Objects.requireNonNull(getActivity()))
                .setType("message/rfc822")
                .addEmailTo("support@app.example")
                .setSubject("Feedback: " + getText(R.string.app_name))
                .setText("Feedback content")
                .setChooserTitle(R.string.pref_about_send_feedback_header)
                .startChooser();
        // True marks the click as handled.
        return true;
    }

    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        // The resource must define pref_app_name and pref_send_feedback, since both lookups below
        // are dereferenced without a null check.
        addPreferencesFromResource(R.xml.pref_about);
        setHasOptionsMenu(true);
        // Hard-coded version text for the app name entry
        findPreference("pref_app_name").setSummary("0.6");

        findPreference("pref_send_feedback").setOnPreferenceClickListener(p -> sendFeedback(p));
    }

}
