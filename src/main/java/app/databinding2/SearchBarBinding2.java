/*
 * Binds the search toolbar layout, which has no variables or expressions. The constructor maps a
 * three-slot array (root, back button, search bar) and exposes the two views as final fields. The
 * dirty flag only tracks whether a rebind is pending, and executeBindings clears it without
 * touching any view.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solvidor.timetocall.ui.GeneralSearchBarView;
import com.vocalocity.Administration.R;

/**
 * Binding of layout/main_navigation_search_toolbar.xml, as the data-binding compiler writes it:
 * the main screen's toolbar while it searches, a back button and the search bar.
 */
public class SearchBarBinding2 extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // This is the id-to-slot table for mapBindings. Slot 0 is kept for the root, so the ids
        // start at 1 and the array size passed is 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.search_back_button, 1);
        sViewsWithIds.put(R.id.search_bar, 2);
    }

    @NonNull
    public final ImageButton backButton;
    @NonNull
    public final GeneralSearchBarView searchBar;

    /**
     * Starts with all bits set, so the binding counts as pending until the first executeBindings.
     */
    private long mDirtyFlags = -1L;

    public SearchBarBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private SearchBarBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // These casts throw ClassCastException if the layout puts a different view type under
        // these ids.
        this.backButton = (ImageButton) bindings[1];
        this.searchBar = (GeneralSearchBarView) bindings[2];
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
            // Returns true from construction or from any invalidateAll call until executeBindings
            // has run since.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
