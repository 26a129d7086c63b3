/*
 * Builds a CoordinatorLayout holding a NestedScrollView and a FloatingActionButton that uses
 * ScrollAwareFABBehavior, then drives the nested scroll calls directly. Only vertical scrolls are
 * accepted. A downward scroll hides the button once the looper has run. An upward scroll shows it
 * again only after 200 ms of main looper time.
 */
package com.zalteria.httpredirectiontrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The button's behaviour, driven through the CoordinatorLayout that hosts it. */
@RunWith(RobolectricTestRunner.class)
public class ScrollAwareFABBehaviorTest {

    @Test
    public void scrollingDownHidesTheButtonAndScrollingUpShowsItAfterADelay() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity only supplies a context and a window. Its content is replaced below, so no
        // other views take part.
        CoordinatorLayout coordinator = new CoordinatorLayout(activity);
        NestedScrollView scroll = new NestedScrollView(activity);
        FloatingActionButton fab = new FloatingActionButton(activity);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(100, 100);
        params.setBehavior(new ScrollAwareFABBehavior(activity, null));
        coordinator.addView(scroll, new CoordinatorLayout.LayoutParams(400, 800));
        coordinator.addView(fab, params);
        activity.setContentView(coordinator);
        shadowOf(Looper.getMainLooper()).idle();

        // A horizontal scroll must be refused, so later scroll events on that axis never reach the
        // behaviour.
        assertFalse(coordinator.onStartNestedScroll(scroll, scroll, ViewCompat.SCROLL_AXIS_HORIZONTAL, ViewCompat.TYPE_TOUCH));
        assertTrue(coordinator.onStartNestedScroll(scroll, scroll, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH));
        // Accepting the scroll first mirrors a real gesture, which precedes any onNestedScroll.
        coordinator.onNestedScrollAccepted(scroll, scroll, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);

        // dyConsumed of 40 is a downward scroll. Idling for a second lets the hide finish, so the
        // visibility reads INVISIBLE.
        coordinator.onNestedScroll(scroll, 0, 40, 0, 0, ViewCompat.TYPE_TOUCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, fab.getVisibility());

        // dyConsumed of -40 scrolls up. The button is still hidden right after the call and
        // becomes visible only after 200 ms of idling.
        coordinator.onNestedScroll(scroll, 0, -40, 0, 0, ViewCompat.TYPE_TOUCH);
        assertEquals(View.INVISIBLE, fab.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, fab.getVisibility());
    }
}
