/*
 * Maps the search toolbar layout into a five-slot array and shows the icon variable on the back
 * button. setIcon stores the drawable, sets the dirty bit and requests a rebind. executeBindings
 * then clears the flag and puts the current icon, null included, on the back button.
 */
package app.databinding2;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.vocalocity.Administration.R;

/**
 * Binding of layout/search_toolbar.xml, as the data-binding compiler writes it: the views the layout
 * binds, found by id.
 */
public class SearchBarBindingImpl extends SearchBarBinding3 {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots 1 to 4 follow this table. Slot 0 is the root, which the constructor passes as the
        // toolbar.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.search_toolbar_back_button, 1);
        sViewsWithIds.put(R.id.search_toolbar_clear_button, 2);
        sViewsWithIds.put(R.id.search_toolbar_edit_text, 3);
        sViewsWithIds.put(R.id.search_toolbar_row, 4);
    }

    /**
     * Starts with all bits set, so the first executeBindings counts as pending even if setIcon is
     * never called.
     */
    private long mDirtyFlags = -1L;

    public SearchBarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private SearchBarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageButton) bindings[1]
            , (ImageButton) bindings[2]
            , (EditText) bindings[3]
            , (Toolbar) bindings[0]);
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
    public void setIcon(@Nullable Drawable icon) {
        this.icon = icon;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        // Several setIcon calls before the rebind runs collapse into one executeBindings, which
        // shows the last icon.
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
        // This runs on every pass whatever the flag holds, so a null icon clears the back button's
        // image.
        backButton.setImageDrawable(icon);
    }
}
