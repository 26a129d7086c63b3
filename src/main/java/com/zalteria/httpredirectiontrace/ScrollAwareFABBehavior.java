/*
 * Hides a floating action button while content scrolls down and shows it again once content
 * scrolls up, for a button inside a CoordinatorLayout. onStartNestedScroll accepts vertical
 * scrolls so that onNestedScroll is called, and the sign of dyConsumed there picks the case.
 */
package com.zalteria.httpredirectiontrace;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

  /**
   * Lets a layout XML name this behavior; both arguments are ignored.
   */
  public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
    super();
  }

    /**
     * Returning true for the vertical axis subscribes this behavior to the nested scroll events
     * that follow.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int axes, int type) {
        // Ensure we react to vertical scrolling
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, final FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);

        // For example, dyConsumed 12 with a visible button hides it, while -12 with a hidden
        // button shows it.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {

            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onHidden(FloatingActionButton fab) {
                    super.onHidden(fab);
                    // Sets INVISIBLE after the hide animation, so the button keeps its place in
                    // the layout.
                    fab.setVisibility(View.INVISIBLE);
                }
            });

        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            // Show the button again after a short delay
            child.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 200 ms after the upward scroll, posted on the button's queue.
                    child.show();
                }
            }, 200L);
        }
    }
}
