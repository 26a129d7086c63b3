package com.zalteria.httpredirectiontrace.state;

import com.zalteria.httpredirectiontrace.R;

public class EmptyState extends com.a.a.a.a_2 {

    @Override
    protected int e() {
        // Layout resource for this state; the error and loading state classes differ mainly in
        // this id.
        return R.layout.layout_empty;
    }
}
