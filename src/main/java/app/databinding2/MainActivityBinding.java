/*
 * Wraps the inflated main navigation content. mapBindings fills a six-slot array, slot 0 with the
 * root and slots 1 to 5 with the views whose ids sViewsWithIds lists. The constructor hands all
 * six to MainNavigationBase, the root as a CoordinatorLayout. The class keeps only a dirty flag,
 * since the layout binds no variables, and invalidateAll schedules a rebind that clears it.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vocalocity.Administration.R;

/**
 * Binding of layout/main_navigation_content.xml, as the data-binding compiler writes it: the views the layout
 * binds, found by id.
 */
public class MainActivityBinding extends MainNavigationBase {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bottom_navigation, 1);
        sViewsWithIds.put(R.id.main_appbarlayout, 2);
        sViewsWithIds.put(R.id.heads_up, 3);
        sViewsWithIds.put(R.id.main_view_pager, 4);
        sViewsWithIds.put(R.id.main_toolbar, 5);
    }

    private long mDirtyFlags = -1L;

    public MainActivityBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    /**
     * The root goes to the base along with the id-found views, so the cast of slot 0 to
     * CoordinatorLayout needs the layout's root element to be one. The slots are passed in the
     * base constructor's order, not in slot order.
     */
    private MainActivityBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (AHBottomNavigation) bindings[1]
            , (AppBarLayout) bindings[2]
            , (CoordinatorLayout) bindings[0]
            , (FloatingActionButton) bindings[3]
            , (AHBottomNavigationViewPager) bindings[4]
            , (Toolbar) bindings[5]);
        ((View) bindings[0]).setTag(null);
        // Stores this binding as the root view's tag, so a later lookup of the binding from the
        // root returns this instance instead of binding again.
        setRootTag(root);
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
            mDirtyFlags = 0;
        }
    }
}
