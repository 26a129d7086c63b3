/*
 * Stand-in for the Transport of a state-layout library (LoadSir) that no registry here serves:
 * it lets the caller fill a state's view before that state shows.
 */
package com.kingja.loadsir.core;

import android.content.Context;
import android.view.View;

public interface Transport {
    void order(Context context, View view);
}
