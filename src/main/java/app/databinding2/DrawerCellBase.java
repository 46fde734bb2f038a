/*
 * Abstract binding base for a drawer row with an icon, a label and a switch. It holds three
 * bindable values and exposes the three views as final fields set once by the constructor, while
 * subclasses supply the setters and the rebinding logic.
 */
package app.databinding2;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class DrawerCellBase extends ViewDataBinding {

    @Bindable
    protected String text;
    @Bindable
    protected String contentDescription;
    @Bindable
    protected Drawable icon;
    public final @NonNull
    AppCompatImageView iconView;
    public final @NonNull
    TextView labelView;
    public final @NonNull
    SwitchCompat switchView;

    /**
     * The argument order differs from the field order (icon, then switch, then label), so callers
     * must pass views in this order.
     */
    protected DrawerCellBase(Object bindingComponent, View root, int localFieldCount
            , AppCompatImageView iconView
            , SwitchCompat switchView
            , TextView labelView) {
        super(bindingComponent, root, localFieldCount);
        this.iconView = iconView;
        this.switchView = switchView;
        this.labelView = labelView;
    }

    public abstract void setText(@Nullable String variable);

    public abstract void setIcon(@Nullable Drawable variable);

    public abstract void setContentDescription(@Nullable String variable);

}
