/*
 * Binds an inbox list layout: a root LinearLayout, a RecyclerView, and a placeholder frame with
 * its text. Its single variable, a float stored through setAlpha, is applied on each relevant pass
 * as the list's bottom padding. A dirty bit records the variable change, a second bit records
 * invalidateAll, and executeBindings rebinds when either is set.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;

public class PlaceholderContainerBinding extends InboxListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the placeholder views have ids here; slot 1, the RecyclerView, is found through its
        // binding tag, and the 4 passed to mapBindings covers slots 0 to 3.
        sViewsWithIds.put(R.id.placeholder_container, 2);
        sViewsWithIds.put(R.id.place_holder, 3);
    }
    /**
     * Bit 0x1 marks an alpha change and 0x2 marks invalidateAll; the initial all-ones value makes
     * a fresh binding report pending work.
     */
    private long mDirtyFlags = -1L;

    public PlaceholderContainerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private PlaceholderContainerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed as root (0), placeholder text (3), placeholder frame (2) and list (1),
        // in the superclass's parameter order.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[0]
            , (TextView) bindings[3]
            , (FrameLayout) bindings[2]
            , (RecyclerView) bindings[1]
            );
        this.listContainer.setTag(null);
        this.list.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
        // Id 32 unboxes the value to float, so a null value throws NullPointerException; other ids
        // return false.
        if (32 == variableId) {
            setAlpha((float) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAlpha(float Alpha) {
        // mAlpha lives in the superclass; the set bit 0x1 makes the next pass apply it.
        this.mAlpha = Alpha;
        synchronized(this) {
                mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the flags under the lock so an alpha set during the pass is kept for
        // the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        float alpha = this.mAlpha;

        // Mask 0x3 rebinds on either an alpha change or invalidateAll; the adapter turns the float
        // into a whole pixel size for the list's bottom padding.
        if ((dirtyFlags & 0x3L) != 0) {
            ViewBindingAdapter.setPaddingBottom(this.list, (float) alpha);
        }
    }
}
