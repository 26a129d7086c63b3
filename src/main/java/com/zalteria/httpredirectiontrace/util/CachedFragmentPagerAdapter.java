/*
 * A FragmentPagerAdapter that keeps the fragments it has instantiated, keyed by pager position, so
 * subclasses can fetch a live fragment through getItem.
 */
package com.zalteria.httpredirectiontrace.util;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public abstract class CachedFragmentPagerAdapter extends FragmentPagerAdapter {
	
	/**
	 * Filled by instantiateItem and emptied by destroyItem, so it holds only fragments the pager
	 * currently has attached.
	 */
	private SparseArray<Fragment> fragments = new SparseArray<>();
	
	public CachedFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	@Override
	public Fragment getItem(int position) {
		// Null when the cache is empty or when the position has no cached fragment.
		return (fragments.size() > 0) ? fragments.get(position) : null;
	}
		
	@Override public Object instantiateItem(ViewGroup container, int position) {
		// Super either reuses the fragment the FragmentManager already holds for this position or
		// builds a new one through getItem.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		fragments.put(position, fragment);
		return fragment;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		fragments.remove(position);
		super.destroyItem(container, position, object);
	}
}
