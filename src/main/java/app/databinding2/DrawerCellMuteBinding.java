/*
 * Binds a drawer cell that holds an icon, a switch and a label, and passes the three views to
 * DrawerCellBase. setText, setIcon and setContentDescription each store their value and call
 * markDirty, which sets the flag and requests a rebind. executeBindings then pushes the three
 * values to the label, the icon and the root. The switch is only handed to the superclass; no code
 * here reads or changes its state.
 */
package app.databinding2;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.vocalocity.Administration.R;

/**
 * Binding of layout/drawer_cell_mute_this_device.xml, as the data-binding compiler writes it: the views the layout
 * binds, found by id.
 */
public class DrawerCellMuteBinding extends DrawerCellBase {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots 1 to 3 must match the cast order in the private constructor: icon, switch, label.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.drawer_cell_icon, 1);
        sViewsWithIds.put(R.id.drawer_cell_switch, 2);
        sViewsWithIds.put(R.id.drawer_cell_label, 3);
    }

    private long mDirtyFlags = -1L;

    public DrawerCellMuteBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private DrawerCellMuteBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (AppCompatImageView) bindings[1]
            , (SwitchCompat) bindings[2]
            , (TextView) bindings[3]);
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
    public void setText(@Nullable String text) {
        this.text = text;
        markDirty();
    }

    @Override
    public void setIcon(@Nullable Drawable icon) {
        this.icon = icon;
        markDirty();
    }

    @Override
    public void setContentDescription(@Nullable String contentDescription) {
        this.contentDescription = contentDescription;
        markDirty();
    }

    /**
     * All three setters go through here. They share bit 1, so executeBindings cannot tell which
     * value changed and writes all of them each time.
     */
    private void markDirty() {
        synchronized (this) {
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
        // Nothing is checked before these writes, so a null text or icon clears the label or the
        // image instead of keeping what was there.
        labelView.setText(text);
        iconView.setImageDrawable(icon);
        getRoot().setContentDescription(contentDescription);
    }
}
