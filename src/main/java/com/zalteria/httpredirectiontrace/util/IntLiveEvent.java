/*
 * Narrows SingleLiveEvent to Integer values and passes them to an int-taking callback, so
 * observers get a primitive and keep the single-delivery rule.
 */
package com.zalteria.httpredirectiontrace.util;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

public class IntLiveEvent extends SingleLiveEvent<Integer> {
    public void observe(LifecycleOwner owner, final IntLiveEvent.IntObserver observer) {
        super.observe(owner, new Observer<Integer>() {

            public void dispatch(Integer value) {
                // Null values are dropped here because unboxing null into accept(int) would throw
                // NullPointerException.
                if (value == null)
                    return;

                observer.accept(value);
            }

            @Override
            public void onChanged(Integer value) {
                dispatch(value);
            }
        });
    }

    public interface IntObserver {
        public void accept(int value);
    }
}
