/*
 * Base binding for the settings screen that exposes its action buttons and the beta build card. It
 * holds a bindable SettingsActivity, which a subclass stores through setSettings and uses to wire
 * the buttons' clicks. The views are passed in by the subclass constructor after view mapping.
 */
package app.databinding2;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.solvidor.timetocall.settings.SettingsActivity;

public abstract class SettingsBinding extends ViewDataBinding {
    @NonNull
    public final Button supportButton;
    @NonNull
    public final Button helpButton;
    @NonNull
    public final CardView betaBuildCard;
    @NonNull
    public final Button signOutButton;
    @NonNull
    public final Button changePinButton;
    @NonNull
    public final Button notificationsButton;
    @NonNull
    public final Button privacyButton;
    @NonNull
    public final Button termsButton;
    /**
     * Set only through setSettings; the subclass reads it when binding to decide which click
     * listener the buttons get.
     */
    @Bindable
    protected SettingsActivity settings;

    protected SettingsBinding(Object bindingComponent, View rootView, int flag, Button supportButton, Button helpButton, CardView applicationCard, CardView betaBuildCard, CardView extensionCard, CardView profileCard, Button signOutButton, Button changePinButton, Button notificationButton, Button privacyButton, Button termsButton) {
        super(bindingComponent, rootView,  flag);
        this.supportButton = supportButton;
        this.helpButton = helpButton;
        this.betaBuildCard = betaBuildCard;
        this.signOutButton = signOutButton;
        this.changePinButton = changePinButton;
        this.notificationsButton = notificationButton;
        this.privacyButton = privacyButton;
        this.termsButton = termsButton;
    }

    /**
     * Implementations store the activity and schedule a rebind; null is allowed.
     */
    public abstract void setSettings(@Nullable SettingsActivity settings);

}
