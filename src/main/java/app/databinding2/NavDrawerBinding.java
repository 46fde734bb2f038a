/*
 * Declares the navigation drawer's binding: public final references to the header and container
 * layouts, two text views, the avatar and the nested bindings for each drawer row, plus two
 * bindable controllers, drawerUser and drawerItem. The constructor stores views by parameter
 * position, so drawerTitle holds the view passed as extension and userNameText the one passed as
 * userName. Concrete subclasses implement the two setters and use the controllers to drive the
 * rows.
 */
package app.databinding2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.solvidor.timetocall.navigation.drawer.DrawerBIXController;
import com.solvidor.timetocall.navigation.drawer.DrawerController;
import com.solvidor.timetocall.ui.AvatarView;

public abstract class NavDrawerBinding extends ViewDataBinding {

    @NonNull
    public final DrawerItemBindingBase adminCell;

    @NonNull
    public final LinearLayout headerLayout;

    @NonNull
    public final RelativeLayout userDetailsLayout;

    @NonNull
    public final InboxFilterBinding2 inboxCell;

    @NonNull

    public final LinearLayout drawerContainer;

    @NonNull
    public final TextView drawerTitle;

    @NonNull
    public final DrawerItemBindingBase feedbackCell;

    @NonNull
    public final SwitchRowBinding muteAllCell;

    @NonNull
    public final DrawerCellBase muteDeviceCell;

    @NonNull
    public final AvatarView presenceAvatar;

    @NonNull
    public final DrawerItemBindingBase settingsCell;

    @NonNull
    public final TextView userNameText;

    /**
     * In NavDrawerBindingImpl this controller backs the click listener on the user details and
     * container layouts, and it is handed to the admin, settings and feedback rows.
     */
    @Bindable
    protected DrawerController drawerUser;

    /**
     * In NavDrawerBindingImpl this controller is handed to the inbox row as its filter view model.
     */
    @Bindable
    protected DrawerBIXController drawerItem;

    /**
     * Callers must pass views in exactly this order, because several parameters share a type and a
     * swap compiles silently. For example, exchanging the betaTitle and extension TextViews would
     * change which view drawerTitle refers to.
     */
    protected NavDrawerBinding(Object _bindingComponent, View _root,
        int _localFieldCount,
        DrawerItemBindingBase adminCell,
        LinearLayout headerLayout,
        RelativeLayout userDetailsLayout,
        TextView betaTitle,
        InboxFilterBinding2 inboxCell,
        LinearLayout drawerContainer,
        ScrollView scrollView,
        TextView extension,
        DrawerItemBindingBase feedbackCell,
        ImageView icChevron,
        SwitchRowBinding muteAllCell,
        DrawerCellBase muteDeviceCell,
        AvatarView presenceAvatar,
        DrawerItemBindingBase settingsCell,
        LinearLayout userDetails,
        TextView userName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adminCell = adminCell;
        this.headerLayout = headerLayout;
        this.userDetailsLayout = userDetailsLayout;
        this.inboxCell = inboxCell;
        this.drawerContainer = drawerContainer;
        // The argument named extension, not one named after the title, is what drawerTitle
        // exposes.
        this.drawerTitle = extension;
        this.feedbackCell = feedbackCell;
        this.muteAllCell = muteAllCell;
        this.muteDeviceCell = muteDeviceCell;
        this.presenceAvatar = presenceAvatar;
        this.settingsCell = settingsCell;
        this.userNameText = userName;
    }

    public abstract void setDrawerUser(@Nullable DrawerController drawerUser);

    public abstract void setDrawerItem(@Nullable DrawerBIXController drawerItem);

}
