/*
 * Base binding for a search bar that exposes the clear button, the search text field and a nested
 * toolbar binding; a subclass maps the views and hands them to the constructor.
 */
package app.databinding2;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class SearchBarBinding extends ViewDataBinding {
    @NonNull
    public final ImageButton clearButton;
    @NonNull
    public final EditText searchField;
    @NonNull
    public final ToolbarBinding2 toolbarBinding;

    /**
     * Only the clear button, search field and toolbar binding are kept as fields.
     */
    protected SearchBarBinding(Object bindingComponent, View root, int flag, ImageButton clearButton, EditText searchField, TextView header, View separator, RelativeLayout headerRoot, FrameLayout itemsRoot, ToolbarBinding2 toolbarBinding) {
        super(bindingComponent, root, flag);
        this.clearButton = clearButton;
        this.searchField = searchField;
        this.toolbarBinding = toolbarBinding;
    }
}
