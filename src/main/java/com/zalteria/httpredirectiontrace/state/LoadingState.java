package com.zalteria.httpredirectiontrace.state;

import android.content.Context;
import android.view.View;

import com.zalteria.httpredirectiontrace.R;

public class LoadingState extends com.a.a.a.a_2 {

    /**
     * Returns true for any context and view; the empty and error states keep the inherited result.
     */
    @Override
    protected boolean a(Context context, View view) {
        return true;
    }

    @Override
    public boolean b() {
        return super.b();
    }

    @Override
    protected int e() {
        return R.layout.layout_loading;
    }
}
