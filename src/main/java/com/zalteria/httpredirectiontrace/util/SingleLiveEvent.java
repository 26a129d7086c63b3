/*
 * A MutableLiveData that delivers each set value at most once, so a re-subscribing observer does
 * not replay an event it has already handled.
 */
package com.zalteria.httpredirectiontrace.util;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends MutableLiveData<T> {
	
	/**
	 * Set to true by every setValue and cleared by the first wrapped observer that receives the
	 * value. postValue also ends in setValue on the main thread.
	 */
	private final AtomicBoolean pending = new AtomicBoolean(false);
	
	@Override public void observe(LifecycleOwner owner, final Observer<? super T> observer) {
		if (hasActiveObservers()) {
			Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
		}
		
		// Wrap the observer so each new value is delivered only once
		super.observe(owner, new Observer<T>() {
			@Override public void onChanged(T o) {
				// With two observers, the first to run clears the flag and the second sees false,
				// so only one is notified. A re-observe after a configuration change also sees
				// false, so the old value is not replayed.
				if (pending.compareAndSet(true, false)) {
					observer.onChanged(o);
				}
			}
		});
	}
	
	@Override public void setValue(T o) {
		pending.set(true);
		super.setValue(o);
	}
}
