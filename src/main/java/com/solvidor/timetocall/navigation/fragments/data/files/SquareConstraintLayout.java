/*
 * ConstraintLayout that ignores the height spec it is offered and measures with the width spec, so
 * its children are laid out in a square area.
 */
package com.solvidor.timetocall.navigation.fragments.data.files;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class SquareConstraintLayout extends ConstraintLayout {
    public SquareConstraintLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is used for both dimensions to keep the layout square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * The three-argument constructor lets the layout be inflated with a default style attribute.
     */
    public SquareConstraintLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
