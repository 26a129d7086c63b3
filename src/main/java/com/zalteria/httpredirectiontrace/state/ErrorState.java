/*
 * A LoadSir callback that shows the error layout returned by onCreateView.
 */
package com.zalteria.httpredirectiontrace.state;

import com.kingja.loadsir.core.Callback;
import com.zalteria.httpredirectiontrace.R;

public class ErrorState extends Callback {

    @Override
    protected int onCreateView() {
        return R.layout.layout_error;
    }
}
