/*
 * Declares the binding for the contacts settings layout. It exposes the layout's LinearLayout as
 * container and holds a bindable ContactsSettingsActivity that concrete subclasses set through
 * setSettingsActivity.
 */
package app.databinding2;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.solvidor.timetocall.settings.ContactsSettingsActivity;

public abstract class ContactsSettingsBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout container;

    @Bindable
    protected ContactsSettingsActivity mSettingsActivity;

    protected ContactsSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
        LinearLayout container) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
    }

    public abstract void setSettingsActivity(@Nullable ContactsSettingsActivity settingsActivity);

}
