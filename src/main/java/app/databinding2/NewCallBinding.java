/*
 * Gives typed access to seven views of the new-call screen in final fields that the constructor
 * sets once from the views a subclass found. The class declares no variables.
 */
package app.databinding2;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_new_call.xml: the new-call screen's toolbar with its search field,
 * the call-this-number row and the container of the contacts search.
 */
public abstract class NewCallBinding extends ViewDataBinding {
    @NonNull
    public final ImageButton backButton;
    @NonNull
    public final TextView callNumberButton;
    @NonNull
    public final FrameLayout fragmentContainer;
    @NonNull
    public final ImageButton newCallDialerButton;
    @NonNull
    public final ImageButton searchDeleteButton;
    @NonNull
    public final EditText searchEditText;
    @NonNull
    public final Toolbar toolbar;

    /**
     * Parameters follow the alphabetical order of the field names, which here is also the order of
     * slots 1 to 7 in NewCallBindingImpl, so the subclass passes slots in ascending order.
     * localFieldCount goes to ViewDataBinding as the count of observable fields.
     */
    protected NewCallBinding(Object bindingComponent, View root, int localFieldCount,
            ImageButton backButton, TextView callNumberButton, FrameLayout fragmentContainer,
            ImageButton newCallDialerButton, ImageButton searchDeleteButton, EditText searchEditText, Toolbar toolbar) {
        super(bindingComponent, root, localFieldCount);
        this.backButton = backButton;
        this.callNumberButton = callNumberButton;
        this.fragmentContainer = fragmentContainer;
        this.newCallDialerButton = newCallDialerButton;
        this.searchDeleteButton = searchDeleteButton;
        this.searchEditText = searchEditText;
        this.toolbar = toolbar;
    }
}
