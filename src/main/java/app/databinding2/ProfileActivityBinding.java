/*
 * Binds a profile screen that embeds two included entry layouts, one for the username and one for
 * the email. A profile variable drives the update-password button's click listener, and the entry
 * labels come from string resources. invalidateAll, hasPendingBindings, setLifecycleOwner and
 * executeBindings each pass through to both included bindings. As a result, the children are
 * refreshed in the same pass as this layout.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.vocalocity.Administration.R;

public class ProfileActivityBinding extends ProfileBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(12);
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The view in slot 1 includes contact_details_entry twice, at slots 3 and 4. The
        // constructor hands slot 3 on as the username entry and slot 4 as the email entry.
        sIncludes.setIncludes(1, new String[] {"contact_details_entry", "contact_details_entry"}, new int[] {3, 4},
            new int[] {R.layout.contact_details_entry, R.layout.contact_details_entry});
        // Views that have ids but no expressions get fixed slots 5 through 11 so they can still be
        // exposed as fields.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 5);
        sViewsWithIds.put(R.id.presence_avatar, 6);
        sViewsWithIds.put(R.id.camera_badge, 7);
        sViewsWithIds.put(R.id.back_button, 8);
        sViewsWithIds.put(R.id.full_name, 9);
        sViewsWithIds.put(R.id.username, 10);
        sViewsWithIds.put(R.id.phone_numbers, 11);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    // variables
    private UpdatePasswordListener mUpdatePasswordListener;
    /**
     * Bit 0x1 means the email entry changed, 0x2 the username entry, 0x4 a new profile and 0x8 a
     * full invalidation. The starting value of -1 keeps every bit set until the constructor's
     * invalidateAll replaces it with 0x8.
     */
    private long mDirtyFlags = -1L;

    public ProfileActivityBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ProfileActivityBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 2 reserves observer slots for the included bindings: slot 0 for
        // emailDetails and slot 1 for usernameDetails, matching the dispatch in onFieldChange.
        super(bindingComponent, root, 2
            , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
            , (app.databinding2.EntryBodyBinding) bindings[4]
            , (android.widget.TextView) bindings[9]
            , (androidx.recyclerview.widget.RecyclerView) bindings[11]
            , (com.solvidor.timetocall.ui.AvatarView) bindings[6]
            , (android.widget.LinearLayout) bindings[0]
            , (androidx.appcompat.widget.Toolbar) bindings[5]
            , (androidx.appcompat.widget.AppCompatButton) bindings[2]
            , (app.databinding2.EntryBodyBinding) bindings[3]
            , (android.widget.TextView) bindings[10]
            );
        setContainedBinding(this.emailDetails);
        this.rootLayout = (android.widget.LinearLayout) bindings[1];
        this.rootLayout.setTag(null);
        this.contentLayout.setTag(null);
        this.updatePasswordButton.setTag(null);
        setContainedBinding(this.usernameDetails);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        // The children are invalidated as well, so a full rebind refreshes both entries and not
        // only this layout.
        usernameDetails.invalidateAll();
        emailDetails.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either included binding counts as pending here, even when this binding's
        // own flags are clear.
        if (usernameDetails.hasPendingBindings()) {
            return true;
        }
        if (emailDetails.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 15 is accepted; every other id returns false and stores nothing.
        if (15 == variableId) {
            setProfile((com.solvidor.timetocall.contacts.ProfileActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setProfile(@Nullable com.solvidor.timetocall.contacts.ProfileActivity Profile) {
        this.mProfile = Profile;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    /**
     * Forwards the owner to both included bindings so they observe with the same lifecycle as this
     * binding.
     */
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        usernameDetails.setLifecycleOwner(lifecycleOwner);
        emailDetails.setLifecycleOwner(lifecycleOwner);
    }

    private boolean onUsernameDetailsChanged(app.databinding2.EntryBodyBinding UsernameDetails, int fieldId) {
        // Only field id 0 sets the username bit; any other field id returns false and records
        // nothing.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onEmailDetailsChanged(app.databinding2.EntryBodyBinding EmailDetails, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onEmailDetailsChanged((app.databinding2.EntryBodyBinding) object, fieldId);
            case 1 :
                return onUsernameDetailsChanged((app.databinding2.EntryBodyBinding) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        UpdatePasswordListener clickListener = null;
        com.solvidor.timetocall.contacts.ProfileActivity profile = mProfile;

        // Mask 0xc covers both a new profile and a full invalidation. After setProfile alone the
        // flags are 0x4: 0x4 & 0xc is nonzero, so the listener is rebuilt, while 0x4 & 0x8 is
        // zero, so the labels are left alone.
        if ((dirtyFlags & 0xcL) != 0) {
            if (profile != null) {
                // read clickListener.setValue(profile)::onUpdatePasswordClicked
                clickListener = (((mUpdatePasswordListener == null) ? (mUpdatePasswordListener = new UpdatePasswordListener()) : mUpdatePasswordListener).setValue(profile));
            }
        }
        // The labels come from fixed string resources, so they are set only on a full
        // invalidation.
        if ((dirtyFlags & 0x8L) != 0) {

            this.emailDetails.setText(getRoot().getResources().getString(R.string.activity_profile_email));
            this.usernameDetails.setText(getRoot().getResources().getString(R.string.activity_profile_user_name));
        }
        if ((dirtyFlags & 0xcL) != 0) {

            this.updatePasswordButton.setOnClickListener(clickListener);
        }
        // The included bindings run after this layout's own updates, within the same pass.
        executeBindingsOn(usernameDetails);
        executeBindingsOn(emailDetails);
    }
    // Listener Stub Implementations
    public static class UpdatePasswordListener implements android.view.View.OnClickListener{
        private com.solvidor.timetocall.contacts.ProfileActivity value;
        public UpdatePasswordListener setValue(com.solvidor.timetocall.contacts.ProfileActivity value) {
            this.value = value;
            // Returns null for a null profile, so the same call can also remove the button's
            // listener.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            this.value.onUpdatePasswordClicked(view);
        }
    }
}
