/*
 * Abstract binding base for a search bar with a bottom action area. It exposes the delete button,
 * the select-all text, the bottom container and the search field as final fields set once in the
 * constructor.
 */
package app.databinding2;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class SearchBarBase extends ViewDataBinding {

    public final @NonNull
    ConstraintLayout bottomContainer;
    public final @NonNull
    AppCompatImageButton deleteButton;
    public final @NonNull
    EditText searchEditText;
    public final @NonNull
    TextView selectAllButton;

    /**
     * Subclasses pass eight views in this order. The bottomContainer may also be the root view, as
     * in SyncContactsSearchBinding.
     */
    protected SearchBarBase(Object bindingComponent, View root, int localFieldCount
            , View bottomContainerShadow
            , AppCompatImageButton deleteButton
            , TextView selectAllButton
            , FrameLayout bottomContainView
            , ConstraintLayout bottomContainer
            , FrameLayout searchContactTextView
            , EditText searchEditText
            , View view) {
        super(bindingComponent, root, localFieldCount);
        this.deleteButton = deleteButton;
        this.selectAllButton = selectAllButton;
        this.bottomContainer = bottomContainer;
        this.searchEditText = searchEditText;
    }

}
