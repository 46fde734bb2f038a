/*
 * Exposes the outer linear layout of a navigation layout, plus the nested search toolbar binding,
 * so callers can reach the toolbar's own binding methods through this one. The constructor stores
 * both after the base ViewDataBinding setup.
 */
package app.databinding2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class MainNavigationBinding extends ViewDataBinding {

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final SearchBarBinding3 searchToolbar;

  protected MainNavigationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout container, FrameLayout fragmentContainer, SearchBarBinding3 searchToolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.searchToolbar = searchToolbar;
  }
}
