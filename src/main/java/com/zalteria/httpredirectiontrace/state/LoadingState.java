/*
 * A LoadSir callback that shows the loading layout and ignores taps on it.
 */
package com.zalteria.httpredirectiontrace.state;

import android.content.Context;
import android.view.View;

import com.kingja.loadsir.core.Callback;
import com.zalteria.httpredirectiontrace.R;

public class LoadingState extends Callback {

    @Override
    protected boolean onReloadEvent(Context context, View view) {
        return true;
    }

    @Override
    public boolean getSuccessVisible() {
        return super.getSuccessVisible();
    }

    @Override
    protected int onCreateView() {
        return R.layout.layout_loading;
    }
}
