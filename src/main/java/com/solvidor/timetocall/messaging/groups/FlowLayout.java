/*
 * Arranges children left to right and wraps to a new row when the next child would overflow the
 * available width. onMeasure does all the placement: it measures each child, stores the computed
 * left and top in the child's FlowLayout.LayoutParams, and totals the height. onLayout then places
 * each child at those stored coordinates with its measured size, so it depends on a measure pass
 * having run. checkLayoutParams accepts only FlowLayout.LayoutParams; the default params and the
 * attribute-based params both produce that type.
 */
package com.solvidor.timetocall.messaging.groups;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            final View child = getChildAt(index);
            // The cast depends on checkLayoutParams having rejected any other type of params.
            LayoutParams lp = (FlowLayout.LayoutParams) child.getLayoutParams();
            final int childLeft = FlowLayout.LayoutParams.getX(lp);
            final int childTop = FlowLayout.LayoutParams.getY(lp);
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        MeasureSpec.getMode(widthMeasureSpec);
        int heightPadding = 4;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // The first row sits 15dp below the top padding, and autoh keeps 15dp as the minimum
        // measured height.
        int height = dpToPx(15) + getPaddingTop();
        int subh = 0;
        int autoh = dpToPx(15);
        int currentXPosition = getPaddingLeft();
        int nchild = getChildCount();
        for (int i = 0; i < nchild; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // Row height is taken once, from the first child measured with a height. A result of 0
            // is retried on the next child, and a single child never sets it.
            if (nchild > 1 && subh == 0) {
                subh = child.getMeasuredHeight();
            }
            // Wrap to a new row when the child does not fit in the remaining width
            if (currentXPosition + child.getMeasuredWidth() > widthSize) {
                height += subh + dpToPx(heightPadding);
                // Wrapped rows restart at x=0, not at the left padding.
                currentXPosition = 0;
            }
            FlowLayout.LayoutParams.setX(lp, currentXPosition);
            FlowLayout.LayoutParams.setY(lp, height);
            // autoh tracks the lowest child bottom plus one gap; in the example above the third
            // child gives 4+39+20=63.
            autoh = Math.max(autoh, dpToPx(heightPadding) + height + child.getMeasuredHeight());
            currentXPosition += child.getMeasuredWidth() + dpToPx(heightPadding);
        }
        // resolveSize keeps both computed sizes within the limits of the parent's measure specs.
        setMeasuredDimension(resolveSize(widthSize, widthMeasureSpec), resolveSize(autoh, heightMeasureSpec));
    }


    // Converts dp to pixels using the horizontal dpi
    public int dpToPx(int pixels) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        return Math.round(pixels * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof FlowLayout.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return super.generateLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return super.onStartNestedScroll(child, target, nestedScrollAxes);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(target, dx, dy, consumed);
    }

    @Override
    public void onStopNestedScroll(View child) {
        super.onStopNestedScroll(child);
    }

    /**
     * Holds the child position computed in onMeasure. x and y stay 0 until setX and setY are
     * called.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        private int x;
        private int y;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        static int getX(FlowLayout.LayoutParams lp) {
            return lp.x;
        }

        static int getY(FlowLayout.LayoutParams lp) {
            return lp.y;
        }

        static void setX(FlowLayout.LayoutParams lp, int value) {
            lp.x = value;
        }

        static void setY(FlowLayout.LayoutParams lp, int value) {
            lp.y = value;
        }
    }
}
