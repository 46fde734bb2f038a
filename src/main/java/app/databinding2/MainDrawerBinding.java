/*
 * Binds the drawer screen, which nests two other bindings. sIncludes tells mapBindings that the
 * view in slot 4 holds an include tagged drawer, bound into slot 1, and that the view in slot 2
 * holds main_navigation_content, bound into slot 3. The constructor hands both child bindings and
 * three views to NavigationDrawerBinding and marks the children as contained. invalidateAll,
 * hasPendingBindings and executeBindings each handle this binding's own flag first, then pass on
 * to the header and mainNavigation bindings.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;
import com.vocalocity.Administration.R;

/**
 * Binding of layout/activity_main_navigation.xml, as the data-binding compiler writes it: the views the layout
 * binds, found by id and its included layouts by tag.
 */
public class MainDrawerBinding extends NavigationDrawerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Sized for the five slots of the bindings array. Each setIncludes call names the parent
        // slot, the include's tag, the slot its binding goes to and the layout it inflates.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(4,
            new String[] {"drawer"},
            new int[] {1},
            new int[] {R.layout.drawer});
        sIncludes.setIncludes(2,
            new String[] {"main_navigation_content"},
            new int[] {3},
            new int[] {R.layout.main_navigation_content});
        // Left empty, because every view here is reached through a binding tag or an include, not
        // by id.
        sViewsWithIds = new SparseIntArray();
    }

    private long mDirtyFlags = -1L;

    public MainDrawerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private MainDrawerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
            , (NavDrawerBinding) bindings[1]
            , (DrawerLayout) bindings[0]
            , (RelativeLayout) bindings[2]
            , (MainNavigationBase) bindings[3]
            , (NavigationView) bindings[4]);
        ((View) bindings[0]).setTag(null);
        ((View) bindings[2]).setTag(null);
        ((View) bindings[4]).setTag(null);
        // Makes this binding the parent of each included binding, so their rebinds run as part of
        // this one instead of being scheduled on their own.
        setContainedBinding((ViewDataBinding) bindings[1]);
        setContainedBinding((ViewDataBinding) bindings[3]);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        header.invalidateAll();
        mainNavigation.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either child counts as pending for this binding, so a caller waiting on
        // hasPendingBindings also waits for the nested layouts.
        if (header.hasPendingBindings()) {
            return true;
        }
        if (mainNavigation.hasPendingBindings()) {
            return true;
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
            mDirtyFlags = 0;
        }
        executeBindingsOn(header);
        executeBindingsOn(mainNavigation);
    }
}
