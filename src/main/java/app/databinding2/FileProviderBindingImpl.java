/*
 * Finds the chooser's six provider views by id and hands them to FileProviderBinding. The id table
 * puts the document layout, icon and text in slots 1 to 3 and the dropbox ones in slots 4 to 6.
 * mapBindings fills a seven-slot array with the root at slot 0, and the private constructor casts
 * the slots in that order. There are no variables or observed fields, so a rebind only clears the
 * dirty flag.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.vocalocity.Administration.R;

/**
 * Binding of layout/chooser_file_provider.xml, as the data-binding compiler writes it: the views the layout binds, found by id.
 */
public class FileProviderBindingImpl extends FileProviderBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.document_layout, 1);
        sViewsWithIds.put(R.id.document_icon, 2);
        sViewsWithIds.put(R.id.document_text, 3);
        sViewsWithIds.put(R.id.dropbox_layout, 4);
        sViewsWithIds.put(R.id.dropbox_icon, 5);
        sViewsWithIds.put(R.id.dropbox_text, 6);
    }

    private long mDirtyFlags = -1L;

    public FileProviderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven is the six bound views plus the root; adding a view to the table means raising
        // this count as well.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private FileProviderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[1]
            , (ImageView) bindings[2]
            , (TextView) bindings[3]
            , (LinearLayout) bindings[4]
            , (ImageView) bindings[5]
            , (TextView) bindings[6]);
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
            // Stays true from construction until the first executeBindings, because the
            // constructor's invalidateAll sets the flag to 1.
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
        // Only the flag is reset; this binding never writes to its views.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
