/*
 * Wraps the inflated invite-via layout. mapBindings puts the three cards found by id into slots 1
 * to 3 of a four-slot array, with slot 0 holding the root, and the constructor passes them on to
 * TripleCardBase as CardViews. With no variables or observable fields, binding comes down to
 * setting and clearing the dirty flag.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.vocalocity.Administration.R;

/**
 * Binding of layout/activity_invite_team_member.xml, as the data-binding compiler writes it: the views the layout
 * binds, found by id.
 */
public class InviteViaBinding extends TripleCardBase {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.invite_via_mail_card, 1);
        sViewsWithIds.put(R.id.invite_via_message_card, 2);
        sViewsWithIds.put(R.id.invite_via_other_app_card, 3);
    }

    private long mDirtyFlags = -1L;

    public InviteViaBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    /**
     * The casts follow sViewsWithIds: a view with R.id.invite_via_message_card lands in slot 2 and
     * is the second card given to the base. A view of another type in that slot would throw
     * ClassCastException here.
     */
    private InviteViaBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (CardView) bindings[1]
            , (CardView) bindings[2]
            , (CardView) bindings[3]);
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

    /**
     * Runs when the rebind that invalidateAll requested fires. It only clears mDirtyFlags under
     * the lock, which makes hasPendingBindings false until the next invalidateAll.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
