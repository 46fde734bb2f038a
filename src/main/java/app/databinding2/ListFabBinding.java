/*
 * Base binding that exposes a list, an add button and an empty-state text to the code using it; a
 * subclass maps the views and passes them to this constructor.
 */
package app.databinding2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class ListFabBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView itemList;
    @NonNull
    public final FloatingActionButton addButton;
    @NonNull
    public final TextView emptyMessage;

    /**
     * Stores the mapped views and passes the flag to ViewDataBinding as its local field count.
     */
    protected ListFabBinding(Object bindingComponent, View root, int flag, RecyclerView itemList, FloatingActionButton addButton, TextView emptyMessageText, FrameLayout rootContainer) {
        super(bindingComponent, root, flag);
        this.itemList = itemList;
        this.addButton = addButton;
        this.emptyMessage = emptyMessageText;
    }
}
