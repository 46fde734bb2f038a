/*
 * Binds the in-call contact chooser layout plus one included toolbar layout, whose binding fills
 * slot 1 of the eight-slot array. invalidateAll, hasPendingBindings, setLifecycleOwner and
 * executeBindings all forward to the included binding. Toolbar changes reported through
 * onFieldChange as local field 0 set bit 1. Bit 0x2, set only by invalidateAll, makes the next
 * pass give the toolbar its navigation icon.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.vocalocity.Administration.R;

public class InCallChooseContactBinding extends SearchBarBinding {

    private static final @Nullable
    ViewDataBinding.IncludedLayouts includedLayouts;
    private static final @Nullable
    SparseIntArray viewsWithIds;
    // views
    private final @NonNull
    RelativeLayout rootLayout;

    // dirty flag
    private long dirtyFlags = -1;

    static {
        includedLayouts = new ViewDataBinding.IncludedLayouts(8);
        // Records that the layout at index 0 includes one layout, whose binding goes into slot 1
        // of the mapped array.
        includedLayouts.setIncludes(0, new String[]{"in_call_choose_contact_toolbar"}, new int[]{1}, new int[]{R.layout.in_call_choose_contact_toolbar});
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.search_relative_layout, 2);
        viewsWithIds.put(R.id.search_contact_text_view, 3);
        viewsWithIds.put(R.id.in_call_select_contact_edit_text, 4);
        viewsWithIds.put(R.id.dialpad_button, 5);
        viewsWithIds.put(R.id.search_contact_text_view_shadow, 6);
        viewsWithIds.put(R.id.sync_contacts_frag_container, 7);
    }

    public InCallChooseContactBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: the root at 0, the included toolbar binding at 1 and the six ids at 2 to 7.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, includedLayouts, viewsWithIds));
    }

    /**
     * Only property id 0 counts; any other id returns false and is ignored. Returning true tells
     * the base class that a rebind is needed.
     */
    private boolean onToolbarChanged(ToolbarBinding2 ToolbarBinding2, int localFieldId) {
        if (localFieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 1;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        // Only invalidateAll sets 0x2, so the icon is set on a full invalidate. The drawable is
        // resolved through AppCompatResources from the root view's context.
        if ((dirtyFlags & 0x2L) != 0) {
            toolbarBinding.setNavigationIcon(
                    AppCompatResources.getDrawable(getRoot().getContext(), R.drawable.main_navigation_toolbar)
            );
        }
        // Executes the included binding's pending work in the same pass as this one.
        executeBindingsOn(toolbarBinding);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included toolbar also counts, so callers that flush this binding
        // flush the toolbar as well.
        if (toolbarBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2;
        }
        // The included binding is invalidated too, so its own views refresh on the next pass.
        toolbarBinding.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean variableSet = true;
        switch (localFieldId) {
            case 0:
                return onToolbarChanged((ToolbarBinding2) object, fieldId);
            default:
                variableSet = false;
        }

        return variableSet;
    }

    /**
     * Returns true for every id and stores nothing, so every setVariable call reports success.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Forwarded so the included toolbar observes the same lifecycle as this binding.
        super.setLifecycleOwner(lifecycleOwner);
        toolbarBinding.setLifecycleOwner(lifecycleOwner);
    }

    private InCallChooseContactBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the count of observed local fields; the toolbar binding is local field 0.
        super(bindingComponent, root, 1
                , (android.widget.ImageButton) bindings[5]
                , (android.widget.EditText) bindings[4]
                , (android.widget.TextView) bindings[3]
                , (android.view.View) bindings[6]
                , (android.widget.RelativeLayout) bindings[2]
                , (android.widget.FrameLayout) bindings[7]
                , (ToolbarBinding2) bindings[1]
        );
        // initialize views
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Links the included toolbar binding to this one as its containing binding.
        setContainedBinding(toolbarBinding);
        setRootTag(root);
        invalidateAll();
    }

}
