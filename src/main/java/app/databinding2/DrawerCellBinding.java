/*
 * Binds a drawer cell layout on top of SwitchRowBinding. Each of four setters stores a value, sets
 * one bit in dirtyFlags, notifies its bindable id and requests a rebind. executeBindings snapshots
 * and clears the flags under a lock, then updates each view whose bit is set or whose check is
 * forced by the 0x10 bit that invalidateAll sets. setVariable routes four numeric variable ids to
 * those setters, and the constructor takes five views plus the root from a six-slot array.
 */
package app.databinding2;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.vocalocity.Administration.R;

public class DrawerCellBinding extends SwitchRowBinding {

    private static final @Nullable
    ViewDataBinding.IncludedLayouts includedLayouts;
    private static final @Nullable
    SparseIntArray viewsWithIds;
    // views
    private final @NonNull
    ConstraintLayout rootLayout;

    // dirty flag
    private long dirtyFlags = -1;

    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.drawer_cell_mute_all_devices_switch, 4);
        viewsWithIds.put(R.id.drawer_cell_mute_all_devices_progress_bar, 5);
    }

    public DrawerCellBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includedLayouts, viewsWithIds));
    }

    @Override
    public void setTitleText(@Nullable String variable) {
        // Bit 0x2 pairs with the labelView update in executeBindings. notifyPropertyChanged tells
        // registered listeners that property id 8 changed.
        this.subtitleText = variable;
        synchronized (this) {
            dirtyFlags |= 0x2;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public void setSubtitleText(@Nullable String variable) {
        // Bit 0x8 pairs with the badgeView content description update in executeBindings.
        this.statusText = variable;
        synchronized (this) {
            dirtyFlags |= 0x8;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    public void setIconDrawable(@Nullable Drawable variable) {
        // Bit 0x4 pairs with the badgeView image update in executeBindings.
        this.iconDrawable = variable;
        synchronized (this) {
            dirtyFlags |= 0x4;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public void setStatusText(@Nullable String variable) {
        // Bit 0x1 pairs with the valueView text update in executeBindings.
        this.titleText = variable;
        synchronized (this) {
            dirtyFlags |= 0x1;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing the flags inside one lock means a setter that runs during this pass
        // sets a fresh bit and gets its own rebind, rather than being cleared unseen.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Fields are read into locals once so every view updated in this pass sees the same
        // values.
        java.lang.String titleText = this.titleText;
        java.lang.String subtitleText = this.subtitleText;
        android.graphics.drawable.Drawable iconDrawable = this.iconDrawable;
        java.lang.String statusText = this.statusText;

        // Each mask is one setter bit plus 0x10; for example, 0x12 = 0x2 | 0x10. A single setter
        // therefore refreshes only its own view, while a full invalidate refreshes all four.
        if ((dirtyFlags & 0x12L) != 0) {
            TextViewBindingAdapter.setText(this.labelView, subtitleText);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            if (getBuildSdkInt() >= 4) {
                // api target 4
                this.badgeView.setContentDescription(statusText);
            }
        }
        if ((dirtyFlags & 0x14L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.badgeView, iconDrawable);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            TextViewBindingAdapter.setText(this.valueView, titleText);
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
            // 0x10 belongs to no setter. Its only role is to make every masked check in
            // executeBindings pass.
            dirtyFlags = 0x10;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Unknown ids return false. A known id with a value of the wrong type throws
     * ClassCastException at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (29 == variableId) {
            setStatusText((java.lang.String) variable);
        } else if (8 == variableId) {
            setTitleText((java.lang.String) variable);
        } else if (18 == variableId) {
            setIconDrawable((android.graphics.drawable.Drawable) variable);
        } else if (17 == variableId) {
            setSubtitleText((java.lang.String) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Slot 0 is the root ConstraintLayout and slots 4 and 5 come from the id table. Slots 1 to 3
     * are not in the table, so mapBindings finds them through the layout's binding tags.
     */
    private DrawerCellBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[3]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
                , (android.widget.ProgressBar) bindings[5]
                , (androidx.appcompat.widget.SwitchCompat) bindings[4]
                , (android.widget.TextView) bindings[2]
        );
        // initialize views
        this.labelView.setTag(null);
        // Tags are cleared on the three tag-mapped views once they have been mapped.
        this.badgeView.setTag(null);
        this.valueView.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

}
