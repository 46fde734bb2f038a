/*
 * Keeps references to an inbox list's views: a container, an empty-state text, a loading frame and
 * the RecyclerView. It also declares a bindable alpha value whose setter is left abstract.
 */
package app.databinding2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;

public abstract class InboxListBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final android.widget.LinearLayout listContainer;
    @NonNull
    public final android.widget.TextView emptyText;
    @NonNull
    public final android.widget.FrameLayout loadingContainer;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView list;
    /**
     * Set only through setAlpha; this class declares the value but applies it to no view.
     */
    @Bindable
    protected float mAlpha;

    protected InboxListBinding(Object _bindingComponent, View _root, int _localFieldCount,
        android.widget.LinearLayout listContainer, android.widget.TextView emptyText,
        android.widget.FrameLayout loadingContainer, androidx.recyclerview.widget.RecyclerView list
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.listContainer = listContainer;
        this.emptyText = emptyText;
        this.loadingContainer = loadingContainer;
        this.list = list;
    }

    public abstract void setAlpha(float Alpha);

}
