/*
 * Checks MainActivity's navigation drawer and keyboard handling. The drawer is opened through the
 * toolbar's navigation button and closed by back without finishing the activity. It closes itself
 * after the settings item starts SettingsActivity, while home stays checked. A second test sends
 * touches inside and outside the focused URL field and expects the soft keyboard to stay and then
 * to hide.
 */
package com.zalteria.httpredirectiontrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.zalteria.httpredirectiontrace.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /** The drawer slides while it is drawn: draw frames until it settles. */
    private static void settle(android.view.View drawer) {
        // Draws into a bitmap the drawer's size. Each of 60 frames draws the parent and advances
        // the main looper by 20 ms, 1.2 s of simulated time in all, so the slide animation can run
        // to its end.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                drawer.getWidth(), drawer.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            ((android.view.View) drawer.getParent()).draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    @Test
    public void drawerOpensSettingsAndBackClosesItFirst() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_home).isChecked());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.navigation_drawer_open), toolbar.getNavigationContentDescription());
        // Every ImageButton child of the toolbar is clicked; that is how the navigation button is
        // reached.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        }
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // Back with the drawer open must close the drawer and must not finish the activity.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());

        drawer.openDrawer(Gravity.START);
        // Triggers the settings item's action directly while the drawer is open.
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // Settings opens a separate activity, so the checked item stays on home.
        assertTrue(nav.getMenu().findItem(R.id.nav_home).isChecked());
    }

    @Test
    public void tapOutsideTheFocusedFieldHidesTheKeyboard() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText url = activity.findViewById(R.id.input_url);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(url.hasFocus());
        // The activity shadow is told which view has focus, since getCurrentFocus is what
        // KeyboardUtils.hideKeyboard reads.
        shadowOf(activity).setCurrentFocus(url);
        // The form opens the keyboard for the URL field when it starts.
        assertTrue(shadowOf(imm).isSoftInputVisible());
        int[] at = new int[2];
        url.getLocationOnScreen(at);

        long now = SystemClock.uptimeMillis();
        // A touch 5 px inside the field's top-left corner keeps the keyboard. One 2000 px lower,
        // outside the field, hides it.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 2000, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
