/*
 * Declares the abstract binding for a toolbar layout with a back button and a title, plus a
 * bindable navigation icon that subclasses set through setNavigationIcon.
 */
package app.databinding2;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class ToolbarBinding2 extends ViewDataBinding {
  // views
  @NonNull
  public final ImageButton backButton;
  @NonNull
  public final TextView title;
  @NonNull
  public final Toolbar toolbar;
  // variables
  @Bindable
  protected Drawable mNavigationIcon;
  protected ToolbarBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton backButton, TextView title, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.title = title;
    this.toolbar = toolbar;
  }
  /**
   * Nullable, so implementations must handle clearing the icon.
   */
  public abstract void setNavigationIcon(
      @Nullable Drawable NavigationIcon);
}
