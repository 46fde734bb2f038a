/*
 * Holds the expanded flag and an expanded component id for a view that implements
 * ExpandableWidget, and round-trips both through a Bundle. Restoring an expanded state tells the
 * parent CoordinatorLayout, when there is one, so dependent views can react.
 */
package app.sheet;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.expandable.ExpandableWidget;

public final class ExpandableState {
    @NonNull
    private final View view;
    private boolean expanded = false;
    @IdRes
    private int expandedComponentId = 0;

    public ExpandableState(@NonNull ExpandableWidget widget) {
        // The widget must also be a View, otherwise this cast throws ClassCastException.
        this.view = (View) widget;
    }

    private void notifyDependentViews() {
        final ViewParent parent = view.getParent();
        // let views depending on this one in the CoordinatorLayout react to the change
        if (parent instanceof CoordinatorLayout) {
            ((CoordinatorLayout) parent).dispatchDependentViewsChanged(view);
        }
    }

    @IdRes
    public int getExpandedComponentId() {
        return expandedComponentId;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void restoreState(@NonNull Bundle state) {
        // Missing keys fall back to collapsed and id 0.
        this.expanded = state.getBoolean("expanded", false);
        this.expandedComponentId = state.getInt("expandedComponentIdHint", 0);

        if (expanded) {
            notifyDependentViews();
        }
    }

    @NonNull
    public Bundle saveState() {
        Bundle result = new Bundle();
        // Keys must match those restoreState reads, or a restored state silently gets the
        // defaults.
        result.putBoolean("expanded", expanded);
        result.putInt("expandedComponentIdHint", expandedComponentId);
        return result;
    }

    public void setExpandedComponentId(@IdRes int viewId) {
        this.expandedComponentId = viewId;
    }
}
