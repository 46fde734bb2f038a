/*
 * Binds an inflated messaging settings layout. mapBindings puts the root in slot 0 and the seven
 * views that sViewsWithIds lists, from the notifications cell to the media policy text, in slots 1
 * to 7 of an eight-slot array. The constructor passes them in that order to
 * ActivityMessagingSettingsBinding. No variables are bound, so a rebind only resets the dirty
 * flag.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import com.vocalocity.Administration.R;

/**
 * Binding of layout/activity_messaging_settings.xml, as the data-binding compiler writes it: the views the layout binds, found by id.
 */
public class MessagingSettingsBindingImpl extends ActivityMessagingSettingsBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.notifications_cell, 1);
        sViewsWithIds.put(R.id.mute_switch, 2);
        sViewsWithIds.put(R.id.sounds_cell, 3);
        sViewsWithIds.put(R.id.select_contact_cell, 4);
        sViewsWithIds.put(R.id.contact_text, 5);
        sViewsWithIds.put(R.id.media_policy_cell, 6);
        sViewsWithIds.put(R.id.media_policy_text, 7);
    }

    private long mDirtyFlags = -1L;

    public MessagingSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    /**
     * Each cast must match the view type in the layout: slots 1, 3, 4 and 6 are LinearLayout
     * cells, slot 2 is a SwitchCompat, and slots 5 and 7 are TextViews. A mismatch throws
     * ClassCastException while the binding is built.
     */
    private MessagingSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[1]
            , (SwitchCompat) bindings[2]
            , (LinearLayout) bindings[3]
            , (LinearLayout) bindings[4]
            , (TextView) bindings[5]
            , (LinearLayout) bindings[6]
            , (TextView) bindings[7]);
        ((View) bindings[0]).setTag(null);
        // Tags the root with this binding. invalidateAll then schedules the first rebind, which
        // here only clears the flag.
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
