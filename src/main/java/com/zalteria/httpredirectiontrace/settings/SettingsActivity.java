/*
 * Preference settings screen built from headers, shown side by side on large screens. It allows
 * only the app's preference fragments and keeps list and text summaries in step with stored
 * values. While resumed it listens for shared preference changes and records that something
 * changed. Leaving the header list after a change shows a toast and navigates up to the parent
 * activity instead of a plain back.
 */
package com.zalteria.httpredirectiontrace.settings;

import com.preferenceheaders.PreferenceHeadersActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.zalteria.httpredirectiontrace.R;
import com.zalteria.httpredirectiontrace.util.ThemeManager;

import java.util.List;
import java.util.Objects;

public class SettingsActivity extends PreferenceHeadersActivity
                              implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set by onSharedPreferenceChanged and read in onBackPressed; nothing resets it while the
     * activity lives.
     */
    private boolean settingsChanged;

    /**
     * A Preference.OnPreferenceChangeListener that forwards changes to updateSummary.
     */
    private static final Preference.OnPreferenceChangeListener preferenceChangeListener =
            (preference, value) -> updateSummary(preference, value);

    /**
     * Attaches the shared listener, then calls it once with the stored string for the key, or an
     * empty string when there is none, so the summary is right before any change.
     */
    public static void bindPreferenceSummary(Preference preference) {

        preference.setOnPreferenceChangeListener(preferenceChangeListener);

        preferenceChangeListener.onPreferenceChange(preference, PreferenceManager
                .getDefaultSharedPreferences(preference.getContext())
                .getString(preference.getKey(), ""));
    }

    /**
     * Compares the screen size bits of the configuration, so large and xlarge screens qualify.
     */
    private static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * For a list preference the summary is the label at the value's index, or null when the value
     * is not among the entry values. For example, value 1 in entry values [0, 1] shows the second
     * label. Returning true lets the new value be stored.
     */
    private static boolean updateSummary(Preference preference, Object value){
        String stringValue = value.toString();

        if (preference instanceof ListPreference) {
            // For list preferences, show the entry at the value's index.
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(stringValue);

            preference.setSummary(
                    index >= 0
                            ? listPreference.getEntries()[index]
                            : null);

        } else {
            // For all other preferences, use the value's
            // simple string representation.
            preference.setSummary(stringValue);
        }
        return true;
    }

    /**
     * Set up the action bar, if there is one.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBuildHeaders(List<PreferenceHeadersActivity.Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    public boolean isValidFragment(String fragmentName) {
        // Returns true only for these four class names; any other fragment name is refused.
        return PreferenceFragmentCompat.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName)
                || HttpRequestPreferenceFragment.class.getName().equals(fragmentName)
                || AboutPreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    public boolean onIsMultiPane() {
        return isLargeScreen(this);
    }

    @Override
    public void onBackPressed() {
        // requireNonNull throws if no parent activity is declared for this activity.
        if (hasHeaders() && settingsChanged) {
            Toast.makeText(this, R.string.pref_apply_changes, Toast.LENGTH_SHORT).show();
            NavUtils.navigateUpTo(this, Objects.requireNonNull(NavUtils.getParentActivityIntent(this)));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created only for the side effects of its constructor
        new ThemeManager(this);
        setupActionBar();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listening only between onResume and onPause means changes made while paused are not
        // counted.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        settingsChanged = true;
    }

}
