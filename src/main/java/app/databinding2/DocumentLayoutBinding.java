/*
 * Binds the document layout to its views. The static table maps ten view ids to slots 1 to 10, and
 * mapBindings fills an 11-slot array with the root at slot 0. The private constructor hands slots
 * 1 to 10 to ProfileHeaderBinding and keeps the root. No expressions are bound, so executeBindings
 * only clears the dirty flags, and the attachment variable is accepted but not stored. The flags
 * start at -1, then invalidateAll, called last in construction, sets them to 0x2 so the first
 * pending rebind clears them.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import attachment.AttachmentItem;

import com.vocalocity.Administration.R;

public class DocumentLayoutBinding extends ProfileHeaderBinding {

    /**
     * Null because the layout includes no other binding layouts.
     */
    private static final @Nullable
    ViewDataBinding.IncludedLayouts includedLayouts;
    /**
     * Maps each view id to its slot in the array that mapBindings returns. The slot numbers must
     * match the indexes the private constructor reads.
     */
    private static final @Nullable
    SparseIntArray viewsWithIds;
    // views
    private final @NonNull
    FrameLayout rootLayout;

    // dirty flag
    private long dirtyFlags = -1;

    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.document_layout_progress_indication, 1);
        viewsWithIds.put(R.id.document_layout_progress, 2);
        viewsWithIds.put(R.id.document_layout_cancel, 3);
        viewsWithIds.put(R.id.document_layout_attachment_state, 4);
        viewsWithIds.put(R.id.document_layout_data, 5);
        viewsWithIds.put(R.id.document_layout_open, 6);
        viewsWithIds.put(R.id.document_layout_remove_btn, 7);
        viewsWithIds.put(R.id.document_layout_type, 8);
        viewsWithIds.put(R.id.attachment_list_file_name, 9);
        viewsWithIds.put(R.id.attachment_list_file_ext_size, 10);
    }

    public DocumentLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the slot count: the root at 0 plus the ten ids above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, includedLayouts, viewsWithIds));
    }

    public void setAttachment(@Nullable AttachmentItem variable) {
        // the attachment is not bound to any view
    }

    /**
     * No view depends on a dirty bit here, so a pass only zeroes the flags, and hasPendingBindings
     * then returns false.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    /**
     * Reads the flags under the same lock the writers use, so a reset made by executeBindings is
     * seen here.
     */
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
            // Overwrites the flags rather than ORing into them. Any nonzero value is enough to
            // mark a rebind as pending.
            dirtyFlags = 0x2;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Id 19 is the only variable id this binding handles. Its value is cast to AttachmentItem, so
     * a value of another type throws ClassCastException. Any other id returns false so the caller
     * knows it was not handled.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (19 == variableId) {
            setAttachment((AttachmentItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Arguments follow the ProfileHeaderBinding parameter order, not slot order; for example, the
     * first view passed is slot 10. The 0 is the count of observed local fields.
     */
    private DocumentLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[10]
                , (android.widget.TextView) bindings[9]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.ImageView) bindings[3]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
                , (android.view.View) bindings[6]
                , (android.widget.ProgressBar) bindings[2]
                , (android.widget.FrameLayout) bindings[1]
                , (android.widget.ImageView) bindings[7]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
        );
        // initialize views
        this.rootLayout = (FrameLayout) bindings[0];
        // Clears the tag mapBindings used to find the root. setRootTag then stores this binding on
        // the root view so it can later be looked up from that view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Must come last, after every view is assigned: it marks the binding dirty and schedules
        // the first rebind.
        invalidateAll();
    }

}
