/*
 * An abstract binding for one app row that exposes its five views as public final fields and holds
 * the app variable, which the concrete subclass's setApp stores and later turns into the icon,
 * title and subtitle.
 */
package app.databinding2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterApplicationData;

/**
 * Binding for one app row of the apps tab (app_center_apps_tab_app_item). Its one variable, app,
 * fills the icon, title and subtitle.
 */
public abstract class AppCenterApplicationBinding extends ViewDataBinding {

  @NonNull
  public final TextView appsTabAppItemButton;

  @NonNull
  public final CardView appsTabAppItemButtonCard;

  @NonNull
  public final ImageView appsTabAppItemIcon;

  @NonNull
  public final TextView appsTabAppItemSubtitle;

  @NonNull
  public final TextView appsTabAppItemTitle;

  /**
   * Written only by the subclass's setApp; getApp returns null until an app has been set.
   */
  @Nullable
  protected AppCenterApplicationData mApp;

  /**
   * The view arguments come in field order, button first, so the subclass casts its mapped slots
   * to match this sequence rather than the slot order.
   */
  protected AppCenterApplicationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView appsTabAppItemButton, CardView appsTabAppItemButtonCard, ImageView appsTabAppItemIcon,
      TextView appsTabAppItemSubtitle, TextView appsTabAppItemTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appsTabAppItemButton = appsTabAppItemButton;
    this.appsTabAppItemButtonCard = appsTabAppItemButtonCard;
    this.appsTabAppItemIcon = appsTabAppItemIcon;
    this.appsTabAppItemSubtitle = appsTabAppItemSubtitle;
    this.appsTabAppItemTitle = appsTabAppItemTitle;
  }

  public abstract void setApp(@Nullable AppCenterApplicationData app);

  @Nullable
  public AppCenterApplicationData getApp() {
    return mApp;
  }
}
