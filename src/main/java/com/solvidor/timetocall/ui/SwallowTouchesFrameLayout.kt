/*
 * A FrameLayout that, on each intercept check, asks its parent not to intercept the gesture while
 * never intercepting itself.
 */
package com.solvidor.timetocall.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Prevents parent layouts from intercepting touches.
 */
class SwallowTouchesFrameLayout(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        parent?.requestDisallowInterceptTouchEvent(true)
        // Returning false lets the touches pass on to child views.
        return false
    }
}
