/*
 * A LoadSir callback that shows the empty-content layout returned by onCreateView.
 */
package com.zalteria.httpredirectiontrace.state;

import com.kingja.loadsir.core.Callback;
import com.zalteria.httpredirectiontrace.R;

public class EmptyState extends Callback {

    @Override
    protected int onCreateView() {
        return R.layout.layout_empty;
    }
}
