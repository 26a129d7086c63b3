/*
 * Sets up process-wide state once at startup: it keeps the application context in a static field,
 * turns on AppCompat vector drawables from resources, writes the defaults from the general
 * preferences XML, and registers error, empty and loading state callbacks with LoadSir, with
 * loading as the default. The configuration and low-memory overrides only call the superclass.
 */
package com.zalteria.httpredirectiontrace;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.kingja.loadsir.core.LoadSir;
import com.zalteria.httpredirectiontrace.state.EmptyState;
import com.zalteria.httpredirectiontrace.state.ErrorState;
import com.zalteria.httpredirectiontrace.state.LoadingState;

public class MyApplication extends Application {

    /**
     * Stays null until onCreate has run.
     */
    private static Context appContext;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        /* Get the application context */
        appContext = getApplicationContext();

        // Passing false to setDefaultValues below never overwrites values the user has already
        // chosen.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        /* Set the default preferences */
        PreferenceManager.setDefaultValues(this, R.xml.pref_general, false);

        /* Setup the custom states */
        LoadSir.beginBuilder()
            .addCallback(new ErrorState())
            .addCallback(new EmptyState())
            .addCallback(new LoadingState())
            .setDefaultCallback(LoadingState.class)
            .commit();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

}
