package app.databinding2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/contact_details_entry.xml: one detail of a contact or profile, its title over
 * its value.
 */
public abstract class EntryBodyBinding extends ViewDataBinding {
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView value;

    /** The title's text (the layout's "text" variable). */
    @Bindable
    protected String mText;

    protected EntryBodyBinding(Object bindingComponent, View root, int localFieldCount, TextView title, TextView value) {
        super(bindingComponent, root, localFieldCount);
        this.title = title;
        this.value = value;
    }

    public abstract void setText(@Nullable String text);
}
