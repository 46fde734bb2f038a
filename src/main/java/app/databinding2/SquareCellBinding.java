/*
 * Holds the views of a document cell so that callers reach them as final fields. A subclass maps
 * the layout and passes the views, together with the local field count, to this constructor.
 */
package app.databinding2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/file_cell_document.xml: a square files-tab cell with the document's type icon,
 * name and details.
 */
public abstract class SquareCellBinding extends ViewDataBinding {
    /**
     * This is the cell's outer view, typed only as View so that any container type fits.
     */
    @NonNull
    public final View cellRoot;
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final TextView nameText;
    @NonNull
    public final TextView subtitleText;

    protected SquareCellBinding(Object bindingComponent, View root, int localFieldCount,
            View cellRoot, ImageView iconView, TextView nameText, TextView subtitleText) {
        super(bindingComponent, root, localFieldCount);
        this.cellRoot = cellRoot;
        this.iconView = iconView;
        this.nameText = nameText;
        this.subtitleText = subtitleText;
    }
}
