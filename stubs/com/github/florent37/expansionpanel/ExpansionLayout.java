/*
 * Stand-in for the ExpansionLayout of an expansion-panel library that no registry here serves:
 * a container that shows (expanded) or hides (collapsed) its one child. It starts collapsed.
 */
package com.github.florent37.expansionpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ExpansionLayout extends FrameLayout {

    private boolean expanded;

    public ExpansionLayout(Context context, AttributeSet attrs) {
        // attrs only reach FrameLayout here, so the library's expansion_expanded attribute is
        // never read.
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        applyState();
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** No animation in this stand-in: the flag is accepted and ignored. */
    public void expand(boolean animated) {
        expanded = true;
        applyState();
    }

    public void toggle(boolean animated) {
        expanded = !expanded;
        applyState();
    }

    private void applyState() {
        if (getChildCount() > 0) {
            getChildAt(0).setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
    }
}
