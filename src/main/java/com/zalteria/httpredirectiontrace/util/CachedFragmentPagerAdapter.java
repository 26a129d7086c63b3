package com.zalteria.httpredirectiontrace.util;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.e.a.i;
import androidx.e.a.n;

public abstract class CachedFragmentPagerAdapter extends n {
	
	/**
	 * Holds fragments by position from creation until they are removed in the three-argument
	 * override.
	 */
	private SparseArray<androidx.e.a.d> fragments = new SparseArray<>();
	
	public CachedFragmentPagerAdapter(i fm) {
		super(fm);
	}
	
	@Override
	public androidx.e.a.d a(int position) {
		// Returns null for any position that is not cached, including when the cache is empty.
		return (fragments.size() > 0) ? fragments.get(position) : null;
	}
		
	@Override public Object a(ViewGroup container, int position) {
		androidx.e.a.d fragment = (androidx.e.a.d) super.a(container, position);
		// Caches whatever the superclass returns, replacing any entry at the same position.
		fragments.put(position, fragment);
		return fragment;
	}
	
	@Override
	public void a(ViewGroup container, int position, Object object) {
		fragments.remove(position);
		super.a(container, position, object);
	}
}
