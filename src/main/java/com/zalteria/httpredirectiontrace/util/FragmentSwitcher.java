package com.zalteria.httpredirectiontrace.util;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * A helper class for switching between static fragments in navigation drawer.
 */
public abstract class FragmentSwitcher {

    private final FragmentManager fragmentManager;
    private ViewGroup container;

    protected FragmentSwitcher(ViewGroup container, FragmentManager fragmentManager) {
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
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragmentCurrent = fragmentManager.getPrimaryNavigationFragment();
        String currentTag = (fragmentCurrent !=  null) ? fragmentCurrent.getTag() : null;

        // Tags are compared ignoring case; a match ends the call before anything is committed.
        if (currentTag != null && currentTag.equalsIgnoreCase(tag)) {
            Log.w("NavDrawerHelper", "Avoid changeFragment: Same fragment");
            return; /// NOTE: Avoid render the same fragment over itself
        }

        // A fragment already registered under this tag is reused, so each index keeps a single
        // instance.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);

        if (fragment == null) {
            // Not in the FragmentManager yet, so create and add it
            fragment = getFragment(fragmentIndex);
            fragmentTransaction.add(this.container.getId(), fragment, tag);
            Log.d("NavDrawerHelper", "changeFragment: ADD " + tag);

        } else {
            // getFragment() was showed previously, so attach it
            fragmentTransaction.attach(fragment);
            Log.d("NavDrawerHelper", "changeFragment: ATTACH " + tag);
        }

        // With no current fragment, nothing is detached and only the new one is added or attached.
        if (fragmentCurrent != null) {
            Log.d("NavDrawerHelper", "current fragment: " + fragmentCurrent.getTag());
            fragmentTransaction.detach(fragmentCurrent); // detach!!
            Log.d("NavDrawerHelper", "changeFragment: DETACH " + tag);
        }

        fragmentTransaction.setPrimaryNavigationFragment(fragment);
        fragmentTransaction.setReorderingAllowed(true);
        fragmentTransaction.commitNowAllowingStateLoss();
    }

    public abstract Fragment getFragment(int index);

    private long toItemId(int index) {
        return index;
    }
}
