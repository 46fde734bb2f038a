/*
 * Binds a toolbar with a back button and a title text, and applies one bindable drawable to the
 * toolbar. setNavigationIcon stores the drawable, sets dirty bit 1 and requests a rebind.
 * executeBindings clears the dirty word under the lock and calls ViewBindingAdapter.setBackground
 * on the toolbar when that bit or the refresh bit is set. No observables are registered, so
 * onFieldChange never reports a change.
 */
package app.databinding2;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.vocalocity.Administration.R;

public class ToolbarBindingImpl2 extends ToolbarBinding2 {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Bit 1 marks a new drawable and bit 2 a full refresh; the constructor's invalidateAll
     * replaces the -1 start value with 2.
     */
    private long mDirtyFlags = -1L;

    public ToolbarBindingImpl2(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 3, sIncludes, sViewsWithIds));
    }

    private ToolbarBindingImpl2(DataBindingComponent bindingComponent, View root, Object[] objects) {
        // The mapped array holds the toolbar root at 0, the back button at 1 and the title text at
        // 2; the 0 passed up means no local observable fields.
        super(bindingComponent, root, 0, (ImageButton) objects[1], (TextView) objects[2], (Toolbar) objects[0]);
        this.toolbar.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setNavigationIcon(@Nullable Drawable navigationIcon) {
        this.mNavigationIcon = navigationIcon;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        Drawable navigationIcon = this.mNavigationIcon;
        // Mask 3 reapplies the drawable on either a new value or a refresh. A null drawable still
        // passes through to setBackground.
        if ((dirtyFlags & 3L) != 0L) {
            ViewBindingAdapter.setBackground(this.toolbar, navigationIcon);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2L;
        }

        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean handled;
        if (4 == variableId) {
            this.setNavigationIcon((Drawable) variable);
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 and 2 are filled by resource id, so mapBindings can find these views without
        // binding tags.
        sViewsWithIds.put(R.id.back_button, 1);
        sViewsWithIds.put(R.id.in_call_choose_contact_title_text_view, 2);
    }
}
