/*
 * Attaches one click handler to a settings layout through Android data binding. Setting the
 * activity variable, or calling invalidateAll, sets a bit in mDirtyFlags and requests a rebind.
 * executeBindings then takes and clears those bits under the same lock. When a relevant bit is
 * set, it wraps the activity in a reusable listener and puts that listener on the container view.
 */
package app.databinding2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ContactSettingsButtonBinding extends ContactsSettingsBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    // variables
    private ContactSettingsClickListener mClickListener;
    /**
     * Bit 0x1 marks a new settings activity and bit 0x2 a full invalidation. Starting at -1 sets
     * every bit, so the binding reports pending work even before the constructor's invalidateAll
     * narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;

    public ContactSettingsButtonBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    /**
     * mapBindings fills two slots: slot 0 is the root LinearLayout and slot 1 is the container
     * handed to the superclass. Clearing their tags afterwards removes the markers used for that
     * mapping.
     */
    private ContactSettingsButtonBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[1]
            );
        this.container.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 12 is accepted and any other id returns false. A value of the wrong
        // type fails at the cast with a ClassCastException.
        if (12 == variableId) {
            setSettingsActivity((com.solvidor.timetocall.settings.ContactsSettingsActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSettingsActivity(@Nullable com.solvidor.timetocall.settings.ContactsSettingsActivity SettingsActivity) {
        this.mSettingsActivity = SettingsActivity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags in one locked step means a variable set while bindings run
        // adds fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ContactSettingsClickListener clickListener = null;
        com.solvidor.timetocall.settings.ContactsSettingsActivity settingsActivity = mSettingsActivity;

        if ((dirtyFlags & 0x3L) != 0) {
            // With a null activity, clickListener stays null, so the container's click listener is
            // removed.
            if (settingsActivity != null) {
                // read clickListener.setValue(settingsActivity)::onContactSettingsButtonClicked
                clickListener = (((mClickListener == null) ? (mClickListener = new ContactSettingsClickListener()) : mClickListener).setValue(settingsActivity));
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.container.setOnClickListener(clickListener);
        }
    }
    // Listener Stub Implementations
    public static class ContactSettingsClickListener implements android.view.View.OnClickListener{
        private com.solvidor.timetocall.settings.ContactsSettingsActivity value;
        /**
         * Returns null for a null value, so the result can go straight to setOnClickListener; the
         * same instance is reused on every rebind.
         */
        public ContactSettingsClickListener setValue(com.solvidor.timetocall.settings.ContactsSettingsActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            this.value.onContactSettingsButtonClicked(view);
        }
    }
}
