package com.zalteria.httpredirectiontrace.state;

import com.zalteria.httpredirectiontrace.R;

public class ErrorState extends com.a.a.a.a_2 {

    @Override
    protected int e() {
        // Layout resource for the error state; everything else is inherited.
        return R.layout.layout_error;
    }
}
