/*
 * Binds a floating-action-button menu layout with three labelled buttons and a close button to
 * FabMenuBinding. The public constructor has mapBindings fill eight slots: the root plus the seven
 * ids below. The private constructor hands those slots to the superclass in its parameter order.
 * No variables are bound, so the binding cycle only sets and clears a single dirty bit.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vocalocity.Administration.R;

public class FabMenuBinding2 extends FabMenuBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers follow the order the ids are listed here, so txt_fab3 is slot 1 and close
        // is slot 7; the mapBindings count of 8 must stay one above the highest slot.
        sViewsWithIds.put(R.id.txt_fab3, 1);
        sViewsWithIds.put(R.id.fab3, 2);
        sViewsWithIds.put(R.id.txt_fab2, 3);
        sViewsWithIds.put(R.id.fab2, 4);
        sViewsWithIds.put(R.id.txt_fab1, 5);
        sViewsWithIds.put(R.id.fab1, 6);
        sViewsWithIds.put(R.id.close, 7);
    }
    /**
     * All bits set until the first executeBindings, so a fresh binding reports pending work.
     */
    private long mDirtyFlags = -1L;

    public FabMenuBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FabMenuBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order here is close (7), fab1 (6), fab2 (4), fab3 (2), root (0), then the labels
        // txt_fab1 (5), txt_fab2 (3) and txt_fab3 (1), matching the superclass parameters rather
        // than the index order.
        super(bindingComponent, root, 0
            , (FloatingActionButton) bindings[7]
            , (FloatingActionButton) bindings[6]
            , (FloatingActionButton) bindings[4]
            , (FloatingActionButton) bindings[2]
            , (ConstraintLayout) bindings[0]
            , (TextView) bindings[5]
            , (TextView) bindings[3]
            , (TextView) bindings[1]
            );
        // Clears the tag on the superclass's menuContainer view before the root is tagged with
        // this binding.
        this.menuContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 alone marks a full rebind; requestRebind then asks the base class to
                // schedule executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
