package app.databinding2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the list-with-placeholder binding: the views PlaceholderContainerBinding hands in and
 * its alpha variable.
 */
public abstract class PlaceholderBaseBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout listContainer;
    @NonNull
    public final TextView placeHolder;
    @NonNull
    public final FrameLayout placeholderContainer;
    @NonNull
    public final RecyclerView list;

    @Bindable
    protected float alpha;

    protected PlaceholderBaseBinding(Object bindingComponent, View root, int localFieldCount,
            LinearLayout listContainer, TextView placeHolder, FrameLayout placeholderContainer, RecyclerView list) {
        super(bindingComponent, root, localFieldCount);
        this.listContainer = listContainer;
        this.placeHolder = placeHolder;
        this.placeholderContainer = placeholderContainer;
        this.list = list;
    }

    public abstract void setAlpha(float alpha);

    public float getAlpha() {
        return alpha;
    }
}
