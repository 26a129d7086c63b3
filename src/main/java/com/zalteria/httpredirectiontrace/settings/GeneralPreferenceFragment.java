package com.zalteria.httpredirectiontrace.settings;

import android.os.Bundle;

import com.zalteria.httpredirectiontrace.R;

/**
 * This fragment shows general preferences only.
 */
public class GeneralPreferenceFragment  extends CustomPreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_general);
        setHasOptionsMenu(true);

        /*
         * Bind the summaries of these preferences to their values.
         */
        SettingsActivity.bindPreferenceSummary(findPreference("pref_theme"));

        SettingsActivity.bindPreferenceSummary(findPreference("pref_dark_mode"));
    }

}
