package com.zalteria.httpredirectiontrace.state;

import com.zalteria.httpredirectiontrace.R;

public class EmptyState extends com.kingja.loadsir.core.Callback {

    @Override
    protected int onCreateView() {
        // Layout resource for this state; the error and loading state classes differ mainly in
        // this id.
        return R.layout.layout_empty;
    }
}
