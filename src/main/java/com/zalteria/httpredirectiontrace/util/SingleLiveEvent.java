package com.zalteria.httpredirectiontrace.util;

import android.util.Log;

import androidx.lifecycle.j;
import androidx.lifecycle.o;
import androidx.lifecycle.p;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends o<T> {
	
	/**
	 * Set for each new value and cleared by the first wrapped observer that receives it.
	 */
	private final AtomicBoolean pending = new AtomicBoolean(false);
	
	@Override public void a(j owner, final p<? super T> observer) {
		if (d()) {
			Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
		}
		
		// Wrap the observer so each new value is delivered only once
		super.a(owner, new p<T>() {
			@Override public void onChanged(T o) {
				// compareAndSet lets exactly one observer consume each value; the others read
				// false and skip it.
				if (pending.compareAndSet(true, false)) {
					observer.onChanged(o);
				}
			}
		});
	}
	
	@Override public void b(T o) {
		// Set before the value is passed on so that the wrapper sees it as pending.
		pending.set(true);
		super.b(o);
	}
}
