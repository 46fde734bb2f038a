/*
 * An abstract binding that exposes the messaging settings screen's views as public final fields,
 * each set once from the constructor a concrete binding calls.
 */
package app.databinding2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_messaging_settings.xml: the messaging settings cells (notifications and their mute switch, sounds, the contact, the media policy).
 */
public abstract class ActivityMessagingSettingsBinding extends ViewDataBinding {
    /**
     * Every view field is marked NonNull, so a subclass has to supply all seven views from the
     * layout.
     */
    @NonNull
    public final LinearLayout notificationsCell;

    @NonNull
    public final SwitchCompat muteSwitch;

    @NonNull
    public final LinearLayout soundsCell;

    @NonNull
    public final LinearLayout selectContactCell;

    @NonNull
    public final TextView contactText;

    @NonNull
    public final LinearLayout mediaPolicyCell;

    @NonNull
    public final TextView mediaPolicyText;

    /**
     * The binding component and local field count go straight to ViewDataBinding; the seven views
     * follow the field order, so a subclass must pass them in exactly this sequence.
     */
    protected ActivityMessagingSettingsBinding(Object bindingComponent, View root, int localFieldCount,
            LinearLayout notificationsCell,
            SwitchCompat muteSwitch,
            LinearLayout soundsCell,
            LinearLayout selectContactCell,
            TextView contactText,
            LinearLayout mediaPolicyCell,
            TextView mediaPolicyText) {
        // The base constructor has to run first; the view fields are assigned only after it
        // returns.
        super(bindingComponent, root, localFieldCount);
        this.notificationsCell = notificationsCell;
        this.muteSwitch = muteSwitch;
        this.soundsCell = soundsCell;
        this.selectContactCell = selectContactCell;
        this.contactText = contactText;
        this.mediaPolicyCell = mediaPolicyCell;
        this.mediaPolicyText = mediaPolicyText;
    }
}
