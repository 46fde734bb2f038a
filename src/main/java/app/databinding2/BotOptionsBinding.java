/*
 * Wraps an inflated bot options layout and hands its start, end and right containers, its
 * horizontal scroll view and its divider to ScrollableTabsBinding. The public constructor has
 * mapBindings collect the views into a six-slot array, with the root at slot 0 and slots 1 to 5
 * set by the id table. The private constructor then casts each slot to the type the superclass
 * expects. There are no variables or observed fields, so the dirty flag only records whether a
 * rebind is pending.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.vocalocity.Administration.R;

/**
 * Binding of layout/bot_options_layout.xml, as the data-binding compiler writes it: the views the layout
 * binds, found by id.
 */
public class BotOptionsBinding extends ScrollableTabsBinding {

    /**
     * Maps each bound view id to its slot in the array that mapBindings fills. The slot numbers
     * must match the indexes the private constructor casts, or a view would be cast to the wrong
     * type.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bot_options_start_container, 1);
        sViewsWithIds.put(R.id.bot_options_end_container, 2);
        sViewsWithIds.put(R.id.bot_options_scroll_view, 3);
        sViewsWithIds.put(R.id.bot_options_right_container, 4);
        sViewsWithIds.put(R.id.bot_options_divider, 5);
    }

    /**
     * Starts with every bit set, so the binding already reports pending work before the
     * constructor's invalidateAll narrows the flag to 1.
     */
    private long mDirtyFlags = -1L;

    public BotOptionsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private BotOptionsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[1]
            , (LinearLayout) bindings[2]
            , (HorizontalScrollView) bindings[3]
            , (LinearLayout) bindings[4]
            , (View) bindings[5]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Called last, after the root is tagged, so the first rebind runs on a binding that is
        // fully set up.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Clearing the flag is the whole rebind, because this layout has no expressions to
            // write to its views.
            mDirtyFlags = 0;
        }
    }
}
