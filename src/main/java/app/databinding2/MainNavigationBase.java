/*
 * Abstract binding base for a main navigation screen. It keeps the bottom navigation, app bar,
 * floating action button and toolbar as final public fields set once by the constructor.
 */
package app.databinding2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class MainNavigationBase extends ViewDataBinding {

    public final @NonNull AppBarLayout appBar;
    public final @NonNull AHBottomNavigation bottomNavigation;
    public final @NonNull FloatingActionButton fab;
    public final @NonNull
    Toolbar toolbar;

    /**
     * The heads_up argument becomes the fab field. Subclasses must pass their views in this
     * parameter order, since several arguments share types a cast cannot tell apart.
     */
    protected MainNavigationBase(Object bindingComponent, View root, int localFieldCount
            , AHBottomNavigation bottomNavigation
            , AppBarLayout appBar
            , CoordinatorLayout coordinator
            , FloatingActionButton heads_up
            , AHBottomNavigationViewPager viewPager
            , Toolbar toolbar) {
        super(bindingComponent, root, localFieldCount);
        this.bottomNavigation = bottomNavigation;
        this.appBar = appBar;
        this.fab = heads_up;
        this.toolbar = toolbar;
    }

}
