/*
 * Holds the search toolbar's views for a binding built from search_toolbar, plus one bindable
 * icon. Subclasses receive the views from their mapping step and implement setIcon to store the
 * icon and schedule the rebind that shows it.
 */
package app.databinding2;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/search_toolbar.xml: a toolbar with a back button (showing the icon), a search
 * field and its clear button.
 */
public abstract class SearchBarBinding3 extends ViewDataBinding {
    @NonNull
    public final ImageButton backButton;
    @NonNull
    public final ImageButton clearButton;
    @NonNull
    public final EditText searchEditText;
    @NonNull
    public final Toolbar toolbar;
    /**
     * The subclass's executeBindings reads this field. Assigning it directly skips the dirty flag
     * and the rebind request, so changes go through setIcon.
     */
    @Bindable
    protected Drawable icon;

    protected SearchBarBinding3(Object bindingComponent, View root, int localFieldCount,
            ImageButton backButton, ImageButton clearButton, EditText searchEditText, Toolbar toolbar) {
        super(bindingComponent, root, localFieldCount);
        this.backButton = backButton;
        this.clearButton = clearButton;
        this.searchEditText = searchEditText;
        this.toolbar = toolbar;
    }

    public abstract void setIcon(@Nullable Drawable icon);
}
