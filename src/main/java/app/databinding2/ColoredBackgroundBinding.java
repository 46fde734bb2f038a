/*
 * Controls how faint a drawer separator is drawn. setChecked stores the flag in
 * DrawerSeparatorLowAlphaBinding, marks the binding dirty and requests a rebind, and
 * executeBindings then sets the root view's alpha. The root is the only bound view, so mapBindings
 * gets a one-slot array and the id table stays empty.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.vocalocity.Administration.R;

/**
 * Binding of layout/drawer_separator_low_alpha.xml, as the data-binding compiler writes it: the views the layout
 * binds, found by id.
 */
public class ColoredBackgroundBinding extends DrawerSeparatorLowAlphaBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
    }

    private long mDirtyFlags = -1L;

    public ColoredBackgroundBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, sViewsWithIds));
    }

    private ColoredBackgroundBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        synchronized (this) {
            // ORs into the flag instead of assigning it, so any bits already set are kept.
            mDirtyFlags |= 1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Runs on every rebind, whatever the flag bits hold. Checked gives full opacity, 1, and
        // unchecked gives 0.3, so a separator whose checked value was never set draws at 0.3
        // because the field defaults to false.
        getRoot().setAlpha(checked ? 1f : 0.3f);
    }
}
