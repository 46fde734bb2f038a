package app.databinding2;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/drawer_separator_low_alpha.xml: a thin separator line, drawn faint unless
 * checked (a muted cell shows it in full).
 */
public abstract class DrawerSeparatorLowAlphaBinding extends ViewDataBinding {

    @Bindable
    protected boolean checked;

    protected DrawerSeparatorLowAlphaBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public abstract void setChecked(boolean checked);
}
