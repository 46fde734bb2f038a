/*
 * Binds the navigation drawer layout to a DrawerController (drawerUser) and a DrawerBIXController
 * (drawerItem), and fans that binding out to ten nested row and separator bindings. Setters and
 * child-change callbacks set bits in mDirtyFlags and request a rebind. executeBindings snapshots
 * and clears those bits, applies only the groups of work the bits select, and then flushes every
 * nested binding. invalidateAll sets the one bit that also loads the fixed strings, icons and
 * content descriptions from resources. Every access to mDirtyFlags happens under the instance
 * lock, so a setter racing with executeBindings only marks work for the next pass.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.ui.AvatarView;

public class NavDrawerBindingImpl extends NavDrawerBinding  {

    /**
     * Describes which layouts are included where, so mapBindings can put each included binding
     * into its slot of the 22-entry array.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(22);
        // Slot 2 (contentLayout) receives eight included rows and separators in slots 5 to 9 and
        // 12 to 14. The three arrays line up index by index: layout name, target slot, layout
        // resource.
        sIncludes.setIncludes(2, 
            new String[] {"drawer_cell_mute_all_devices", "drawer_separator_low_alpha", "drawer_cell_mute_this_device", "drawer_separator_low_alpha", "drawer_cell_bix_selector", "drawer_cell_one_line", "drawer_separator_low_alpha", "drawer_cell_one_line"},
            new int[] {5, 6, 7, 8, 9, 12, 13, 14},
            new int[] {R.layout.drawer_cell_mute_all_devices, R.layout.drawer_separator_low_alpha, R.layout.drawer_cell_mute_this_device, R.layout.drawer_separator_low_alpha, R.layout.drawer_cell_bix_selector, R.layout.drawer_cell_one_line, R.layout.drawer_separator_low_alpha, R.layout.drawer_cell_one_line});
        // Slot 3 (headerLayout) receives the admin row in slot 10 and its separator in slot 11.
        sIncludes.setIncludes(3, 
            new String[] {"drawer_cell_one_line", "drawer_separator_low_alpha"},
            new int[] {10, 11},
            new int[] {R.layout.drawer_cell_one_line, R.layout.drawer_separator_low_alpha});
        // Views found by id rather than by binding tag, each given a slot from 15 to 21. The
        // constructor casts these slots to the avatar, text views, scroll view and chevron.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.presence_avatar, 15);
        sViewsWithIds.put(R.id.user_details, 16);
        sViewsWithIds.put(R.id.user_name, 17);
        sViewsWithIds.put(R.id.extension, 18);
        sViewsWithIds.put(R.id.drawer_scroll_view, 19);
        sViewsWithIds.put(R.id.drawer_become_beta_member_title, 20);
        sViewsWithIds.put(R.id.ic_chevron, 21);
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final LinearLayout contentLayout;
    /**
     * The separator bindings are held only here, so that invalidation, lifecycle and execution
     * calls in this class can reach them.
     */
    @Nullable
    private final DrawerSeparatorLowAlphaBinding separatorAfterAdmin;
    @Nullable
    private final DrawerSeparatorLowAlphaBinding separatorAfterMuteAll;
    @Nullable
    private final DrawerSeparatorLowAlphaBinding separatorAfterMuteDevice;
    @Nullable
    private final DrawerSeparatorLowAlphaBinding separatorAfterSettings;
    // click listener reused for every drawerUser binding
    private DrawerClickListenerImpl mUserOnClickAndroidViewViewOnClickListener;

    /**
     * Fills a 22-slot array from the root view and hands it to the private constructor, which
     * casts each slot to its view or nested binding.
     */
    public NavDrawerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private NavDrawerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 6 is the count of observed local fields, matching the six cases in onFieldChange.
        // The slot order must line up with NavDrawerBinding's constructor parameters or the casts
        // hand over the wrong views.
        super(bindingComponent, root, 6
            , (DrawerItemBindingBase) bindings[10]
            , (LinearLayout) bindings[3]
            , (RelativeLayout) bindings[4]
            , (TextView) bindings[20]
            , (InboxFilterBinding2) bindings[9]
            , (LinearLayout) bindings[1]
            , (ScrollView) bindings[19]
            , (TextView) bindings[18]
            , (DrawerItemBindingBase) bindings[14]
            , (ImageView) bindings[21]
            , (SwitchRowBinding) bindings[5]
            , (DrawerCellBase) bindings[7]
            , (AvatarView) bindings[15]
            , (DrawerItemBindingBase) bindings[12]
            , (LinearLayout) bindings[16]
            , (TextView) bindings[17]
            );
        // Every nested binding in slots 5 to 14 is registered as contained in this one, here or a
        // few lines below.
        setContainedBinding(this.adminCell);
        this.headerLayout.setTag(null);
        this.userDetailsLayout.setTag(null);
        setContainedBinding(this.inboxCell);
        this.drawerContainer.setTag(null);
        setContainedBinding(this.feedbackCell);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentLayout = (LinearLayout) bindings[2];
        this.contentLayout.setTag(null);
        this.separatorAfterMuteAll = (DrawerSeparatorLowAlphaBinding) bindings[6];
        setContainedBinding(this.separatorAfterMuteAll);
        this.separatorAfterMuteDevice = (DrawerSeparatorLowAlphaBinding) bindings[8];
        setContainedBinding(this.separatorAfterMuteDevice);
        this.separatorAfterSettings = (DrawerSeparatorLowAlphaBinding) bindings[13];
        setContainedBinding(this.separatorAfterSettings);
        this.separatorAfterAdmin = (DrawerSeparatorLowAlphaBinding) bindings[11];
        setContainedBinding(this.separatorAfterAdmin);
        setContainedBinding(this.muteAllCell);
        setContainedBinding(this.muteDeviceCell);
        setContainedBinding(this.settingsCell);
        // Tags the root with this binding. invalidateAll then schedules the first full pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigns rather than ORs the flags. 256 (0x100) is the bit missing from the flag mapping,
        // and executeBindings treats it as a full refresh, since 0x100 & 0x180, 0x100 & 0x140 and
        // 0x100 & 0x100 are all non-zero. Bits dropped by this assignment lose nothing, because
        // the full refresh runs every block.
        synchronized(this) {
                mDirtyFlags = 256;
        }
        // Each nested binding is invalidated too, so its own values are reapplied in the same
        // pass.
        this.muteAllCell.invalidateAll();
        this.separatorAfterMuteAll.invalidateAll();
        this.muteDeviceCell.invalidateAll();
        this.separatorAfterMuteDevice.invalidateAll();
        this.inboxCell.invalidateAll();
        this.adminCell.invalidateAll();
        this.separatorAfterAdmin.invalidateAll();
        this.settingsCell.invalidateAll();
        this.separatorAfterSettings.invalidateAll();
        this.feedbackCell.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // This binding's own flags are checked first and then each nested binding; any pending
        // child makes the whole drawer report pending work.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (adminCell.hasPendingBindings()) {
            return true;
        }
        if (muteAllCell.hasPendingBindings()) {
            return true;
        }
        if (separatorAfterMuteAll.hasPendingBindings()) {
            return true;
        }
        if (muteDeviceCell.hasPendingBindings()) {
            return true;
        }
        if (separatorAfterMuteDevice.hasPendingBindings()) {
            return true;
        }
        if (inboxCell.hasPendingBindings()) {
            return true;
        }
        if (settingsCell.hasPendingBindings()) {
            return true;
        }
        if (separatorAfterSettings.hasPendingBindings()) {
            return true;
        }
        if (feedbackCell.hasPendingBindings()) {
            return true;
        }
        if (separatorAfterAdmin.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ids 6 and 14 are the same ids passed to notifyPropertyChanged for drawerItem and
        // drawerUser. Any other id leaves both fields unchanged and returns false, and a value of
        // the wrong type throws ClassCastException at the cast.
        boolean variableSet = true;
        if (6 == variableId) {
            setDrawerItem((com.solvidor.timetocall.navigation.drawer.DrawerBIXController) variable);
        }
        else if (14 == variableId) {
            setDrawerUser((com.solvidor.timetocall.navigation.drawer.DrawerController) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDrawerItem(@Nullable com.solvidor.timetocall.navigation.drawer.DrawerBIXController DrawerItem) {
        // Stores the controller, which may be null and is then passed on as null. It then marks
        // bit 0x40 so the next pass gives the controller to inboxCell, notifies observers of
        // property 6 and schedules the rebind.
        this.drawerItem = DrawerItem;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Override
    public void setDrawerUser(@Nullable com.solvidor.timetocall.navigation.drawer.DrawerController DrawerUser) {
        // Bit 0x80 makes the next pass rebuild the click listener and give drawerUser to the
        // admin, settings and feedback rows.
        this.drawerUser = DrawerUser;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot each observed row was registered under, from 0 (adminCell) to 5
        // (feedbackCell), matching the flag mapping. Any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeAdminCell((DrawerItemBindingBase) object, fieldId);
            case 1 :
                return onChangeMuteAllCell((SwitchRowBinding) object, fieldId);
            case 2 :
                return onChangeInboxCell((InboxFilterBinding2) object, fieldId);
            case 3 :
                return onChangeMuteDeviceCell((DrawerCellBase) object, fieldId);
            case 4 :
                return onChangeSettingsCell((DrawerItemBindingBase) object, fieldId);
            case 5 :
                return onChangeFeedbackCell((DrawerItemBindingBase) object, fieldId);
        }
        return false;
    }
    private boolean onChangeAdminCell(DrawerItemBindingBase AdminCell, int fieldId) {
        // Only fieldId 0 sets a bit; every other property id returns false. The bit keeps
        // hasPendingBindings true until executeBindings clears all flags. The five handlers below
        // follow the same rule, each with its own bit.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMuteAllCell(SwitchRowBinding MuteAllCell, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeInboxCell(InboxFilterBinding2 InboxCell, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMuteDeviceCell(DrawerCellBase MuteDeviceCell, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSettingsCell(DrawerItemBindingBase SettingsCell, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFeedbackCell(DrawerItemBindingBase FeedbackCell, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Passes the same owner to all ten nested bindings so they observe with the same lifecycle
        // as this one.
        super.setLifecycleOwner(lifecycleOwner);
        this.muteAllCell.setLifecycleOwner(lifecycleOwner);
        this.separatorAfterMuteAll.setLifecycleOwner(lifecycleOwner);
        this.muteDeviceCell.setLifecycleOwner(lifecycleOwner);
        this.separatorAfterMuteDevice.setLifecycleOwner(lifecycleOwner);
        this.inboxCell.setLifecycleOwner(lifecycleOwner);
        this.adminCell.setLifecycleOwner(lifecycleOwner);
        this.separatorAfterAdmin.setLifecycleOwner(lifecycleOwner);
        this.settingsCell.setLifecycleOwner(lifecycleOwner);
        this.separatorAfterSettings.setLifecycleOwner(lifecycleOwner);
        this.feedbackCell.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected void executeBindings() {
        // Snapshot and clear happen under the lock, so a setter that runs after this point sets
        // fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Stays null unless drawerUser is non-null, so a null controller removes the click
        // listeners set below.
        DrawerClickListenerImpl drawerUserOnClickAndroidViewViewOnClickListener = null;
        com.solvidor.timetocall.navigation.drawer.DrawerBIXController drawerItem = this.drawerItem;
        com.solvidor.timetocall.navigation.drawer.DrawerController drawerUser = this.drawerUser;

        // 0x180 means drawerUser changed (0x80) or a full refresh was requested (0x100). The
        // single listener is created once and reused, and setValue swaps the controller it
        // forwards to.
        if ((dirtyFlags & 0x180L) != 0 && drawerUser != null) {
            if (mUserOnClickAndroidViewViewOnClickListener == null) {
                mUserOnClickAndroidViewViewOnClickListener = new DrawerClickListenerImpl();
            }
            drawerUserOnClickAndroidViewViewOnClickListener = mUserOnClickAndroidViewViewOnClickListener.setValue(drawerUser);
        }
        // Example: after only setDrawerItem the snapshot is 0x40, so 0x40 & 0x180 = 0 and this
        // block is skipped while the 0x140 block below runs. After invalidateAll (0x100), all
        // three blocks run.
        if ((dirtyFlags & 0x180L) != 0) {
            this.adminCell.setController(drawerUser);
            this.userDetailsLayout.setOnClickListener(drawerUserOnClickAndroidViewViewOnClickListener);
            this.drawerContainer.setOnClickListener(drawerUserOnClickAndroidViewViewOnClickListener);
            this.feedbackCell.setController(drawerUser);
            this.settingsCell.setController(drawerUser);
        }
        // These resource-backed texts, icons and content descriptions do not depend on either
        // controller, so they load only on a full refresh.
        if ((dirtyFlags & 0x100L) != 0) {
            this.adminCell.setContentDescription(getRoot().getResources().getString(R.string.admin_cd));
            this.adminCell.setIcon(AppCompatResources.getDrawable(getRoot().getContext(), R.drawable.icn_sidemenu_admin));
            this.adminCell.setTitle(getRoot().getResources().getString(R.string.admin_title));
            this.inboxCell.setSearchText(getRoot().getResources().getString(R.string.inbox_cd));
            this.inboxCell.setLabel(getRoot().getResources().getString(R.string.inbox));
            this.feedbackCell.setContentDescription(getRoot().getResources().getString(R.string.feedback_cd));
            this.feedbackCell.setIcon(AppCompatResources.getDrawable(getRoot().getContext(), R.drawable.icn_sidemenu_feedback));
            this.feedbackCell.setTitle(getRoot().getResources().getString(R.string.feedback));
            this.muteAllCell.setStatusText(getRoot().getResources().getString(R.string.mute_all_devices_body));
            this.muteAllCell.setSubtitleText(getRoot().getResources().getString(R.string.mute_all_devices_cd));
            this.muteAllCell.setIconDrawable(AppCompatResources.getDrawable(getRoot().getContext(), R.drawable.icn_sidemenu_mute_all_devices));
            this.muteAllCell.setTitleText(getRoot().getResources().getString(R.string.drawer_mute_all_devices_title));
            this.muteDeviceCell.setContentDescription(getRoot().getResources().getString(R.string.mute_this_device_cd));
            this.muteDeviceCell.setIcon(AppCompatResources.getDrawable(getRoot().getContext(), R.drawable.icn_sidemenu_mute_device));
            this.muteDeviceCell.setText(getRoot().getResources().getString(R.string.mute_this_device_title));
            this.settingsCell.setContentDescription(getRoot().getResources().getString(R.string.settings_cd));
            this.settingsCell.setIcon(AppCompatResources.getDrawable(getRoot().getContext(), R.drawable.icn_sidemenu_settings));
            this.settingsCell.setTitle(getRoot().getResources().getString(R.string.settings));
        }
        // 0x140 means drawerItem changed (0x40) or a full refresh was requested (0x100).
        if ((dirtyFlags & 0x140L) != 0) {
            this.inboxCell.setFilterViewModel(drawerItem);
        }
        // Each nested binding is flushed in this same pass, so values just set on the rows reach
        // their views now.
        ViewDataBinding.executeBindingsOn(this.muteAllCell);
        ViewDataBinding.executeBindingsOn(this.separatorAfterMuteAll);
        ViewDataBinding.executeBindingsOn(this.muteDeviceCell);
        ViewDataBinding.executeBindingsOn(this.separatorAfterMuteDevice);
        ViewDataBinding.executeBindingsOn(this.inboxCell);
        ViewDataBinding.executeBindingsOn(this.adminCell);
        ViewDataBinding.executeBindingsOn(this.separatorAfterAdmin);
        ViewDataBinding.executeBindingsOn(this.settingsCell);
        ViewDataBinding.executeBindingsOn(this.separatorAfterSettings);
        ViewDataBinding.executeBindingsOn(this.feedbackCell);
    }
    // Listener Stub Implementations
    public static class DrawerClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * The controller that clicks are forwarded to; it changes only through setValue.
         */
        private com.solvidor.timetocall.navigation.drawer.DrawerController value;
        /**
         * Returns null for a null controller, so the caller installs a null listener and click
         * handling is removed.
         */
        public DrawerClickListenerImpl setValue(com.solvidor.timetocall.navigation.drawer.DrawerController value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Passes the clicked view straight to the controller's onClick.
            this.value.onClick(arg0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): adminCell
        flag 1 (0x2L): muteAllCell
        flag 2 (0x4L): inboxCell
        flag 3 (0x8L): muteDeviceCell
        flag 4 (0x10L): settingsCell
        flag 5 (0x20L): feedbackCell
        flag 6 (0x40L): drawerItem
        flag 7 (0x80L): drawerUser
    flag mapping end*/
}
