/*
 * Binds an inflated new-call layout. mapBindings walks the views and puts the root in slot 0 and
 * each view whose id sViewsWithIds lists in its own slot, 1 to 7, of an eight-slot array. The
 * constructor passes slots 1 to 7 to NewCallBinding. The layout has no variables or observable
 * fields, so a rebind does nothing but reset the dirty flag.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.vocalocity.Administration.R;

/**
 * Binding of layout/activity_new_call.xml, as the data-binding compiler writes it: the views the layout
 * binds, found by id.
 */
public class NewCallBindingImpl extends NewCallBinding {

    /**
     * The slot count given to mapBindings is the largest slot here plus one for the root: 7 + 1 =
     * 8.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.back_button, 1);
        sViewsWithIds.put(R.id.call_number_button, 2);
        sViewsWithIds.put(R.id.fragment_container, 3);
        sViewsWithIds.put(R.id.new_call_dialer_button, 4);
        sViewsWithIds.put(R.id.search_delete_button, 5);
        sViewsWithIds.put(R.id.search_edit_text, 6);
        sViewsWithIds.put(R.id.toolbar, 7);
    }

    private long mDirtyFlags = -1L;

    public NewCallBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private NewCallBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageButton) bindings[1]
            , (TextView) bindings[2]
            , (FrameLayout) bindings[3]
            , (ImageButton) bindings[4]
            , (ImageButton) bindings[5]
            , (EditText) bindings[6]
            , (Toolbar) bindings[7]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets the flag under the lock that hasPendingBindings and executeBindings also take, then
     * asks for a rebind, which runs executeBindings later rather than at once.
     */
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

    /**
     * Returns false, because with a localFieldCount of 0 no observable field is registered, so no
     * change needs a rebind.
     */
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
    }
}
