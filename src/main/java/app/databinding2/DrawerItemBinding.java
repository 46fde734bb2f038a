/*
 * Binds a one-line drawer item, handing its icon and title views to DrawerItemBindingBase. The
 * four setters store the controller, title, icon and content description, and each then calls
 * markDirty, which sets the flag and requests a rebind. executeBindings writes the title, icon and
 * description to the views. It also points the root's click listener at the controller's onClick,
 * so a tap anywhere on the cell reaches the controller.
 */
package app.databinding2;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.vocalocity.Administration.R;
import com.solvidor.timetocall.navigation.drawer.DrawerController;

/**
 * Binding of layout/drawer_cell_one_line.xml, as the data-binding compiler writes it: the views the layout
 * binds, found by id.
 */
public class DrawerItemBinding extends DrawerItemBindingBase {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The icon goes to slot 1 and the title to slot 2, which is the cast order the private
        // constructor uses.
        sViewsWithIds.put(R.id.drawer_cell_one_line_icon, 1);
        sViewsWithIds.put(R.id.drawer_cell_one_line_title, 2);
    }

    private long mDirtyFlags = -1L;

    public DrawerItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private DrawerItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (TextView) bindings[2]);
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
    public void setController(@Nullable DrawerController controller) {
        this.controller = controller;
        markDirty();
    }

    @Override
    public void setTitle(@Nullable String title) {
        this.title = title;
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
     * Every setter ends here. Because all of them share bit 1, executeBindings rewrites every
     * value on each rebind, not only the one that changed.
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
        // A null title or icon clears the view rather than leaving its earlier content.
        titleView.setText(title);
        iconView.setImageDrawable(icon);
        getRoot().setContentDescription(contentDescription);
        // A null controller clears the listener.
        DrawerController target = controller;
        // The method reference captures the controller held when this rebind runs. A later
        // setController takes effect only after the next rebind, and until then taps still reach
        // the previous controller.
        getRoot().setOnClickListener(target == null ? null : target::onClick);
    }
}
