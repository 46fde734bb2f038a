package app.databinding2;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.solvidor.timetocall.navigation.drawer.DrawerController;

/**
 * Binding of layout/drawer_cell_one_line.xml: a drawer item with an icon and a title; a tap goes
 * to the drawer's controller with the cell's view (its id names the item).
 */
public abstract class DrawerItemBindingBase extends ViewDataBinding {
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final TextView titleView;
    @Bindable
    protected DrawerController controller;
    @Bindable
    protected String title;
    @Bindable
    protected Drawable icon;
    @Bindable
    protected String contentDescription;

    protected DrawerItemBindingBase(Object bindingComponent, View root, int localFieldCount,
            ImageView iconView, TextView titleView) {
        super(bindingComponent, root, localFieldCount);
        this.iconView = iconView;
        this.titleView = titleView;
    }

    public abstract void setController(@Nullable DrawerController controller);

    public abstract void setTitle(@Nullable String title);

    public abstract void setIcon(@Nullable Drawable icon);

    public abstract void setContentDescription(@Nullable String contentDescription);
}
