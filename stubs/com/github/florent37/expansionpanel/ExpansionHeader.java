/*
 * Stand-in for the ExpansionHeader of an expansion-panel library that no registry here serves:
 * a tap on it opens or closes the ExpansionLayout that follows it in the same parent.
 */
package com.github.florent37.expansionpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ExpansionHeader extends FrameLayout {

    public ExpansionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> {
            ViewGroup parent = (ViewGroup) getParent();
            // Only the next sibling is toggled; the library finds the layout through an id
            // attribute on the header.
            int next = parent.indexOfChild(this) + 1;
            if (next < parent.getChildCount() && parent.getChildAt(next) instanceof ExpansionLayout) {
                ((ExpansionLayout) parent.getChildAt(next)).toggle(true);
            }
        });
    }
}
