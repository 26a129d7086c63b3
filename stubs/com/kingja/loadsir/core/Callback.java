/*
 * Stand-in for the Callback of a state-layout library (LoadSir) that no registry here serves.
 * A callback is one state of a registered view (loading, empty, error): its layout, whether the
 * wrapped view stays visible under it, and what a tap on it does.
 */
package com.kingja.loadsir.core;

import android.content.Context;
import android.view.View;

public abstract class Callback {

    /** The layout resource shown for this state. */
    protected abstract int onCreateView();

    /** Called when the state's view is tapped; true consumes the tap. */
    protected boolean onReloadEvent(Context context, View view) {
        return false;
    }

    /** Whether the wrapped view stays visible while this state shows. */
    public boolean getSuccessVisible() {
        return false;
    }
}
