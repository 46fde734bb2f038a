/*
 * Abstract binding base for a drawer layout. The constructor forwards the binding component, root
 * and field count to ViewDataBinding. It stores five public fields: the DrawerLayout, its content
 * RelativeLayout, the NavigationView, a NavDrawerBinding header and a MainNavigationBase instance.
 */
package app.databinding2;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public abstract class NavigationDrawerBinding extends ViewDataBinding {
  @NonNull
  public final NavDrawerBinding header;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final MainNavigationBase mainNavigation;

  @NonNull
  public final NavigationView navigationView;

  protected NavigationDrawerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NavDrawerBinding header, DrawerLayout drawerLayout, RelativeLayout contentLayout,
      MainNavigationBase mainNavigation, NavigationView navigationView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.header = header;
    this.drawerLayout = drawerLayout;
    this.contentLayout = contentLayout;
    this.mainNavigation = mainNavigation;
    this.navigationView = navigationView;
  }
}
