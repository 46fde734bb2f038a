/*
 * Binds a contact detail entry: it finds the title and value text views by id and hands them to
 * EntryBodyBinding. setText stores the title text, sets the dirty bit and requests a rebind, and
 * executeBindings then copies the text into the title view. The value view is only exposed here
 * and is never written, so callers fill it directly.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.vocalocity.Administration.R;

/**
 * Binding of layout/contact_details_entry.xml, as the data-binding compiler writes it: the views the layout
 * binds, found by id.
 */
public class EntryBodyBindingImpl extends EntryBodyBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.entry_title, 1);
        sViewsWithIds.put(R.id.entry_body, 2);
    }

    private long mDirtyFlags = -1L;

    public EntryBodyBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private EntryBodyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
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
    public void setText(@Nullable String text) {
        this.mText = text;
        synchronized (this) {
            // This is the same single bit invalidateAll uses, so executeBindings cannot tell a
            // setter call from a full invalidation.
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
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
        // A title that no one set keeps what the screen put there itself.
        if (dirtyFlags != 0 && mText != null) {
            // Example: after setText("Phone"), the next rebind shows Phone. A later setText(null)
            // still triggers a rebind but leaves Phone on screen, because the null check skips the
            // write.
            title.setText(mText);
        }
    }
}
