/*
 * Base for the app's preference screens that removes the padding of the list's parent view once
 * the view exists.
 */
package com.zalteria.httpredirectiontrace.settings;

import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;

public abstract class CustomPreferenceFragmentCompat  extends PreferenceFragmentCompat {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The view must have a parent View when this runs, or the cast and call fail.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Trick to align prferences with parent
        ((View)view.getParent()).setPadding(0,0,0,0);
    }
}
