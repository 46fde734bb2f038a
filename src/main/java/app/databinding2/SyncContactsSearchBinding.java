/*
 * Binds the contacts search layout, whose root is itself the bottom ConstraintLayout, with no
 * variables or expressions. mapBindings fills eight slots: the root at 0 and seven ids at 1 to 7.
 * The constructor hands all of them to SearchBarBase. The dirty flags start at -1; invalidateAll
 * sets them to 1 and requests a rebind, and executeBindings resets them to 0.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.vocalocity.Administration.R;

public class SyncContactsSearchBinding extends SearchBarBase {

    private static final @Nullable ViewDataBinding.IncludedLayouts includedLayouts;
    private static final @Nullable SparseIntArray viewsWithIds;

    // dirty flag
    private long dirtyFlags = -1;

    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.sync_contacts_search, 1);
        viewsWithIds.put(R.id.search_delete, 2);
        viewsWithIds.put(R.id.sync_contacts_separator, 3);
        viewsWithIds.put(R.id.sync_contacts_frag_container, 4);
        viewsWithIds.put(R.id.bottom_container_shadow, 5);
        viewsWithIds.put(R.id.sync_contacts_bottom_container, 6);
        viewsWithIds.put(R.id.select_all_button, 7);
    }

    public SyncContactsSearchBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: the root at 0 plus the seven ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, includedLayouts, viewsWithIds));
    }

    /**
     * No view depends on data, so a pass just marks the binding clean.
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
            dirtyFlags = 1;
        }
        requestRebind();
    }

    private SyncContactsSearchBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0, the root, is passed as bottomContainer, so that field and getRoot refer to the
        // same view.
        super(bindingComponent, root, 0
                , (android.view.View) bindings[5]
                , (androidx.appcompat.widget.AppCompatImageButton) bindings[2]
                , (android.widget.TextView) bindings[7]
                , (android.widget.FrameLayout) bindings[6]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.widget.FrameLayout) bindings[4]
                , (android.widget.EditText) bindings[1]
                , (android.view.View) bindings[3]
        );
        // initialize views
        this.bottomContainer.setTag(null);
        // Because bottomContainer is the root, its tag is cleared just above, and setRootTag then
        // stores this binding on that same view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts any id as handled without storing a value.
        return true;
    }

}
