/*
 * Binds a document file cell and passes its root, icon, name and subtitle views to
 * SquareCellBinding. mapBindings fills a four-slot array in which the id table places the icon,
 * name and subtitle in slots 1 to 3. The root at slot 0 is also passed to the superclass as one of
 * its views. With no variables, the views keep whatever callers set on them, and a rebind only
 * clears the dirty flag.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.vocalocity.Administration.R;

/**
 * Binding of layout/file_cell_document.xml, as the data-binding compiler writes it: the views the layout
 * binds, found by id.
 */
public class FileCellBindingImpl extends SquareCellBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 3 must follow the cast order below: icon, then name, then subtitle.
        sViewsWithIds.put(R.id.file_cell_document_icon, 1);
        sViewsWithIds.put(R.id.file_cell_document_name, 2);
        sViewsWithIds.put(R.id.file_cell_document_subtitle, 3);
    }

    private long mDirtyFlags = -1L;

    public FileCellBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private FileCellBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 holds the root. It is passed to the superclass as a view and, just below, also
        // has its tag cleared before setRootTag tags it with this binding.
        super(bindingComponent, root, 0
            , (View) bindings[0]
            , (ImageView) bindings[1]
            , (TextView) bindings[2]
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
