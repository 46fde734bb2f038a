/*
 * Declares the view references and the profile variable for a profile screen. The views are a
 * toolbar, back button, avatar, name and username texts, a phone number list, a content layout, an
 * update-password button and two included entry bindings. The constructor assigns each argument to
 * its public final field. setProfile is left to the concrete binding, which in
 * ProfileActivityBinding stores mProfile and requests a rebind.
 */
package app.databinding2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

public abstract class ProfileBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView backButton;
    @NonNull
    public final app.databinding2.EntryBodyBinding emailDetails;
    @NonNull
    public final android.widget.TextView fullName;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView phoneNumbers;
    @NonNull
    public final com.solvidor.timetocall.ui.AvatarView presenceAvatar;
    @NonNull
    public final android.widget.LinearLayout contentLayout;
    @NonNull
    public final androidx.appcompat.widget.Toolbar toolbar;
    @NonNull
    public final androidx.appcompat.widget.AppCompatButton updatePasswordButton;
    @NonNull
    public final app.databinding2.EntryBodyBinding usernameDetails;
    @NonNull
    public final android.widget.TextView username;
    /**
     * Written by setProfile. ProfileActivityBinding reads it in executeBindings to build the
     * update-password click listener.
     */
    @Bindable
    protected com.solvidor.timetocall.contacts.ProfileActivity mProfile;

    /**
     * Arguments are positional, so their order must match the casts in ProfileActivityBinding's
     * constructor. emailDetails and usernameDetails are EntryBodyBinding objects for included
     * layouts rather than plain views.
     */
    protected ProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
        androidx.appcompat.widget.AppCompatImageView backButton, androidx.appcompat.widget.AppCompatImageView cameraBadge,
        app.databinding2.EntryBodyBinding emailDetails, android.widget.TextView fullName, androidx.recyclerview.widget.RecyclerView phoneNumbers,
        com.solvidor.timetocall.ui.AvatarView presenceAvatar, android.widget.LinearLayout contentLayout, androidx.appcompat.widget.Toolbar toolbar,
        androidx.appcompat.widget.AppCompatButton updatePasswordButton, app.databinding2.EntryBodyBinding usernameDetails, android.widget.TextView username
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.emailDetails = emailDetails;
        this.fullName = fullName;
        this.phoneNumbers = phoneNumbers;
        this.presenceAvatar = presenceAvatar;
        this.contentLayout = contentLayout;
        this.toolbar = toolbar;
        this.updatePasswordButton = updatePasswordButton;
        this.usernameDetails = usernameDetails;
        this.username = username;
    }

    public abstract void setProfile(@Nullable com.solvidor.timetocall.contacts.ProfileActivity Profile);

}
