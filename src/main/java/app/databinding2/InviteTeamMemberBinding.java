/*
 * Wraps an inflated invite-contacts layout. The constructor lets mapBindings walk the view tree
 * and put each view whose id is in sViewsWithIds into a slot of a four-slot array. It then hands
 * slots 1 to 3 to the base class as typed views and registers itself on the root. The layout binds
 * no variables or observable fields, so a rebind only clears mDirtyFlags.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.solvidor.timetocall.messaging.groups.FlowLayout;
import com.vocalocity.Administration.R;

/**
 * Binding of layout/activity_invite_team_member_select_contacts.xml, as the data-binding compiler writes it: the views the layout
 * binds, found by id.
 */
public class InviteTeamMemberBinding extends InviteTeamMemberBindingBase {

    /**
     * Maps a view id to its slot in the array that mapBindings returns. Slot 0 is the root, so the
     * ids take slots 1 to 3 and the array needs 4 entries.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.invite_search_edit_text, 1);
        sViewsWithIds.put(R.id.invite_contacts_flow, 2);
        sViewsWithIds.put(R.id.invite_tags_scroll, 3);
    }

    /**
     * Starts with every bit set, so hasPendingBindings is true even before invalidateAll runs.
     * invalidateAll sets it to 1 and executeBindings clears it to 0.
     */
    private long mDirtyFlags = -1L;

    public InviteTeamMemberBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private InviteTeamMemberBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (EditText) bindings[1]
            , (FlowLayout) bindings[2]
            , (ScrollView) bindings[3]);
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
