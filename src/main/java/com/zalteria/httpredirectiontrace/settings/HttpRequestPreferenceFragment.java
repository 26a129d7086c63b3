/*
 * Loads the HTTP request preferences and sets the connection timeout seek bar to show its value,
 * with a minimum of 5.
 */
package com.zalteria.httpredirectiontrace.settings;

import android.os.Bundle;

import androidx.preference.SeekBarPreference;

import com.zalteria.httpredirectiontrace.R;

/**
 * This fragment shows HTTP request preferences only.
 */

public class HttpRequestPreferenceFragment extends CustomPreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_http_request);

        setHasOptionsMenu(true);

        SeekBarPreference prefTimeout = findPreference("pref_http_connection_timeout");

        // Skipped when the resource has no preference with that key.
        if (prefTimeout != null) {
            prefTimeout.setShowSeekBarValue(true);
            prefTimeout.setMin(5);
        }

    }

}
