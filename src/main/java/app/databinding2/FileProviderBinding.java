/*
 * Base binding for the file provider chooser. For the document row and the dropbox row it keeps
 * the row layout, the row's icon and its label, all set once in the constructor and final
 * afterwards. A subclass finds the six views and passes them in.
 */
package app.databinding2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/chooser_file_provider.xml: the two file providers the chooser offers, each a row with an icon and a label.
 */
public abstract class FileProviderBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout documentLayout;

    @NonNull
    public final ImageView documentIcon;

    @NonNull
    public final TextView documentText;

    @NonNull
    public final LinearLayout dropboxLayout;

    @NonNull
    public final ImageView dropboxIcon;

    @NonNull
    public final TextView dropboxText;

    /**
     * The views arrive by position, document row first and dropbox row second, so a subclass must
     * keep that order.
     */
    protected FileProviderBinding(Object bindingComponent, View root, int localFieldCount,
            LinearLayout documentLayout,
            ImageView documentIcon,
            TextView documentText,
            LinearLayout dropboxLayout,
            ImageView dropboxIcon,
            TextView dropboxText) {
        super(bindingComponent, root, localFieldCount);
        this.documentLayout = documentLayout;
        this.documentIcon = documentIcon;
        this.documentText = documentText;
        this.dropboxLayout = dropboxLayout;
        this.dropboxIcon = dropboxIcon;
        this.dropboxText = dropboxText;
    }
}
