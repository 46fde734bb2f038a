/*
 * Holds public references to four views of a notification switch section: the container, the
 * progress bar, the switch and the switch's row layout. The constructor assigns each one once.
 */
package app.databinding2;

import android.view.View;

import androidx.annotation.NonNull;

public abstract class TelneLixNotifyBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final android.widget.LinearLayout inboxContainer;
    @NonNull
    public final android.widget.ProgressBar notifyProgress;
    @NonNull
    public final androidx.appcompat.widget.SwitchCompat notifySwitch;
    @NonNull
    public final android.widget.RelativeLayout notifySwitchContainer;


    /**
     * The six views arrive in the order TelneLixBinding passes them, and four are kept as fields.
     * The field count goes unchanged to ViewDataBinding.
     */
    protected TelneLixNotifyBinding(Object _bindingComponent, View _root, int _localFieldCount,
        android.widget.LinearLayout inboxContainer, android.widget.ProgressBar notifyProgress, android.widget.FrameLayout notifyProgressContainer,
        androidx.appcompat.widget.SwitchCompat notifySwitch, android.widget.RelativeLayout notifySwitchContainer, android.widget.TextView notifySwitchText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.inboxContainer = inboxContainer;
        this.notifyProgress = notifyProgress;
        this.notifySwitch = notifySwitch;
        this.notifySwitchContainer = notifySwitchContainer;
    }

}
