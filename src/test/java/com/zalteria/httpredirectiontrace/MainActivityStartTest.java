/*
 * Resolves the launcher intent through the package manager and checks that it names MainActivity.
 * It then starts that activity with the resolved intent and prints the application, activity,
 * toolbar title, URL text and hint, and Go state. Finally it asserts the start state: the
 * application class, the app name as toolbar title, an empty field and a disabled Go button.
 */
package com.zalteria.httpredirectiontrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start: Android's launcher intent, resolved through the manifest, opens MainActivity
 * on the URL form. Also the README's start command, which prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void launcherIntentOpensTheUrlForm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // get(0) takes the first match. The test fails with an exception if no launcher activity
        // is declared for this package.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // Loads the class named in the manifest, so a renamed or moved activity breaks this check.
        Class<?> activityClass = Class.forName(info.activityInfo.name);
        assertEquals(MainActivity.class, activityClass);

        // The resolved intent is passed, not a bare one, so the activity starts the way the
        // launcher would start it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity activity = controller.get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TextView url = activity.findViewById(R.id.input_url);
        Button go = activity.findViewById(R.id.btn_go);

        // These lines go to standard output for whoever runs the test; the assertions come after
        // them.
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println("Toolbar title: " + toolbar.getTitle());
        // The hint is read from the enclosing TextInputLayout, which holds it for the field.
        System.out.println("URL field: text \"" + url.getText() + "\", hint \"" + ((com.google.android.material.textfield.TextInputLayout) activity.findViewById(R.id.input_url_box)).getHint() + "\"");
        System.out.println("Go button: \"" + go.getText() + "\", " + (go.isEnabled() ? "enabled" : "disabled"));

        assertTrue(app instanceof MyApplication);
        assertEquals(app.getString(R.string.app_name), toolbar.getTitle().toString());
        assertEquals("", url.getText().toString());
        assertFalse(go.isEnabled());
    }
}
