/*
 * Binds the apps center card layout with no variables or bound expressions. mapBindings walks the
 * root and fills a seventeen-slot array: the root LinearLayout at slot 0 and the sixteen ids from
 * the static table at slots 1 to 16. The private constructor passes those views to
 * ValnoRiaCardBase in its parameter order. invalidateAll sets the dirty flags to 1 and requests a
 * rebind, executeBindings zeroes them, and hasPendingBindings reports whether they are nonzero.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.vocalocity.Administration.R;

/**
 * Binding for the apps center card layout with no variables. All 16 mapped views are handed to
 * ValnoRiaCardBase.
 */
public class ValnoRiaCardBinding extends ValnoRiaCardBase {

    /**
     * Null because no other binding layouts are included.
     */
    private static final @Nullable
    ViewDataBinding.IncludedLayouts includedLayouts;
    /**
     * Slot numbers here are the indexes the private constructor reads; for example, the toolbar id
     * maps to slot 2, which becomes the toolbar argument.
     */
    private static final @Nullable
    SparseIntArray viewsWithIds;
    // views
    private final @NonNull
    LinearLayout rootLayout;

    // dirty flag
    private long dirtyFlags = -1;

    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.apps_center_card_view_activity_toolbar_container, 1);
        viewsWithIds.put(R.id.apps_center_card_view_activity_toolbar, 2);
        viewsWithIds.put(R.id.apps_center_card_view_activity_image_icon, 3);
        viewsWithIds.put(R.id.apps_center_card_view_activity_menu_button, 4);
        viewsWithIds.put(R.id.apps_center_card_view_activity_menu_button_text, 5);
        viewsWithIds.put(R.id.apps_center_card_view_activity_scroll_view, 6);
        viewsWithIds.put(R.id.apps_center_card_view_activity_title, 7);
        viewsWithIds.put(R.id.apps_center_card_view_activity_button, 8);
        viewsWithIds.put(R.id.apps_center_card_view_activity_button_text, 9);
        viewsWithIds.put(R.id.apps_center_card_view_activity_subtitle, 10);
        viewsWithIds.put(R.id.apps_center_card_view_activity_recycler_view, 11);
        viewsWithIds.put(R.id.apps_center_card_view_activity_dots, 12);
        viewsWithIds.put(R.id.apps_center_card_view_activity_overview, 13);
        viewsWithIds.put(R.id.apps_center_card_view_activity_read_more, 14);
        viewsWithIds.put(R.id.apps_center_card_view_activity_also_like_text_view, 15);
        viewsWithIds.put(R.id.apps_center_card_view_activity_also_like_recycler_view, 16);
    }

    public ValnoRiaCardBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 slots: the root at 0 plus the sixteen ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, includedLayouts, viewsWithIds));
    }

    /**
     * The pass does no view work; it only clears the flags so the binding reads as clean.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    /**
     * Reads the flags under the lock that invalidateAll and executeBindings also take.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value marks a rebind as pending; it replaces the initial -1.
            dirtyFlags = 1;
        }
        requestRebind();
    }

    private ValnoRiaCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base class parameter order, not slot order. Slot 16 comes first as
        // alsoLikeRecyclerView, and slot 1, the toolbar container, comes last.
        super(bindingComponent, root, 0
                , (androidx.recyclerview.widget.RecyclerView) bindings[16]
                , (android.widget.TextView) bindings[15]
                , (androidx.cardview.widget.CardView) bindings[8]
                , (android.widget.TextView) bindings[9]
                , (android.widget.LinearLayout) bindings[12]
                , (android.widget.ImageView) bindings[3]
                , (androidx.cardview.widget.CardView) bindings[4]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[13]
                , (android.widget.TextView) bindings[14]
                , (androidx.recyclerview.widget.RecyclerView) bindings[11]
                , (androidx.core.widget.NestedScrollView) bindings[6]
                , (android.widget.TextView) bindings[10]
                , (android.widget.TextView) bindings[7]
                , (androidx.appcompat.widget.Toolbar) bindings[2]
                , (android.widget.FrameLayout) bindings[1]
        );
        // initialize views
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's mapping tag and then stores this binding on it with setRootTag.
        // invalidateAll runs last, after every view is assigned.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Every id is reported as set, though nothing is stored.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

}
