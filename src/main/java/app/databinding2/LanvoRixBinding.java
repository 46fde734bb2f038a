/*
 * Binds a layout holding a floating action button, a placeholder container with its text, and a
 * RecyclerView, with no variables or expressions. mapBindings fills a five-slot array from the id
 * table. The constructor hands slots 1 to 4 to ListFabBinding and keeps the root. Rebinding only
 * clears the dirty flags, which invalidateAll sets to 1.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.vocalocity.Administration.R;

public class LanvoRixBinding extends ListFabBinding {

    private static final @Nullable
    ViewDataBinding.IncludedLayouts includedLayouts;
    private static final @Nullable
    SparseIntArray viewsWithIds;
    // views
    private final @NonNull
    FrameLayout rootLayout;

    // dirty flag
    private long dirtyFlags = -1;

    static {
        // Null because no other binding layouts are included.
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.call_notes_fab, 1);
        viewsWithIds.put(R.id.call_notes_placeholder_container, 2);
        viewsWithIds.put(R.id.call_notes_place_holder, 3);
        viewsWithIds.put(R.id.apps_center_call_note_recycler_view, 4);
    }

    public LanvoRixBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 slots: the root at 0 plus the four ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, includedLayouts, viewsWithIds));
    }

    /**
     * There is nothing to update, so a pass only zeroes the flags and hasPendingBindings then
     * returns false.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value marks a rebind as pending; it replaces the initial -1.
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Accepts any id and reports it as handled, storing nothing.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    private LanvoRixBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Views are passed in the ListFabBinding parameter order, starting with the RecyclerView
        // from slot 4.
        super(bindingComponent, root, 0
                , (androidx.recyclerview.widget.RecyclerView) bindings[4]
                , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[1]
                , (android.widget.TextView) bindings[3]
                , (android.widget.FrameLayout) bindings[2]
        );
        // initialize views
        this.rootLayout = (FrameLayout) bindings[0];
        // Clears the root's mapping tag; setRootTag then stores this binding on the root, and
        // invalidateAll runs last, after every view is assigned.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

}
