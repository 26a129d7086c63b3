package com.zalteria.httpredirectiontrace.util;

import android.util.Log;
import android.view.ViewGroup;

import androidx.e.a.i;
import androidx.e.a.o;

/**
 * A helper class for switching between static fragments in navigation drawer.
 */
public abstract class FragmentSwitcher {

    private final i fragmentManager;
    private ViewGroup container;

    protected FragmentSwitcher(ViewGroup container, i fragmentManager) {
        this.fragmentManager = fragmentManager;
        this.container = container;
    }

    /**
     * Tag is fixed per container and index; for example, container id 7 and index 2 give
     * "android:switcher:7:2". Fragments are found again by this tag.
     */
    private static String makeFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * Only changes fragment if a different fragment is selected (not render same fragment twice on top)
     *
     * @param fragmentIndex fragment index
     */
    public void changeFragment(int fragmentIndex) {
        // The item id equals the index, so the tag depends only on the container and the index.
        final String tag = makeFragmentTag(container.getId(), toItemId(fragmentIndex));
        o fragmentTransaction = fragmentManager.a();
        androidx.e.a.d fragmentCurrent = fragmentManager.e();
        String currentTag = (fragmentCurrent !=  null) ? fragmentCurrent.i() : null;

        // Tags are compared ignoring case; a match ends the call before anything is committed.
        if (currentTag != null && currentTag.equalsIgnoreCase(tag)) {
            Log.w("NavDrawerHelper", "Avoid changeFragment: Same fragment");
            return; /// NOTE: Avoid render the same fragment over itself
        }

        // A fragment already registered under this tag is reused, so each index keeps a single
        // instance.
        androidx.e.a.d fragment = fragmentManager.a(tag);

        if (fragment == null) {
            // Not in the FragmentManager yet, so create and add it
            fragment = getFragment(fragmentIndex);
            fragmentTransaction.a(this.container.getId(), fragment, tag);
            Log.d("NavDrawerHelper", "changeFragment: ADD " + tag);

        } else {
            // getFragment() was showed previously, so attach it
            fragmentTransaction.c(fragment);
            Log.d("NavDrawerHelper", "changeFragment: ATTACH " + tag);
        }

        // With no current fragment, nothing is detached and only the new one is added or attached.
        if (fragmentCurrent != null) {
            Log.d("NavDrawerHelper", "current fragment: " + fragmentCurrent.i());
            fragmentTransaction.b(fragmentCurrent); // detach!!
            Log.d("NavDrawerHelper", "changeFragment: DETACH " + tag);
        }

        fragmentTransaction.d(fragment);
        fragmentTransaction.a(true);
        fragmentTransaction.e();
    }

    public abstract androidx.e.a.d getFragment(int index);

    private long toItemId(int index) {
        return index;
    }
}
