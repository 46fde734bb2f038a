/*
 * Base binding for a settings row that exposes a label, badge, progress bar, switch and value
 * text. Four bindable values (title, subtitle, icon and status) are held here, and a subclass must
 * implement the abstract setters that store them and trigger rebinding. The view fields are fixed
 * at construction from the subclass's view mapping.
 */
package app.databinding2;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class SwitchRowBinding extends ViewDataBinding {
    @NonNull
    public final TextView labelView;
    @NonNull
    public final AppCompatImageView badgeView;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final SwitchCompat switchControl;
    @NonNull
    public final TextView valueView;
    /**
     * The bindable values are written only through the abstract setters below; they are protected,
     * so only subclasses and package code can reach them.
     */
    @Bindable
    protected String titleText;
    @Bindable
    protected String subtitleText;
    @Bindable
    protected Drawable iconDrawable;
    @Bindable
    protected String statusText;

    protected SwitchRowBinding(Object bindingComponent, View root, int flag, TextView labelView, AppCompatImageView badgeView, ProgressBar progressBar, SwitchCompat switchControl, TextView valueView) {
        super(bindingComponent, root, flag);
        this.labelView = labelView;
        this.badgeView = badgeView;
        this.progressBar = progressBar;
        this.switchControl = switchControl;
        this.valueView = valueView;
    }

    /**
     * Each setter accepts null; the implementing subclass decides how the value reaches the row's
     * views.
     */
    public abstract void setTitleText(@Nullable String titleText);

    public abstract void setSubtitleText(@Nullable String subtitleText);

    public abstract void setIconDrawable(@Nullable Drawable iconDrawable);

    public abstract void setStatusText(@Nullable String statusText);
}
