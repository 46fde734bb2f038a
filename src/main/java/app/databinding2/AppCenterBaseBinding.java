/*
 * An abstract binding for one suggested-app row that exposes six views as public final fields and
 * holds the app variable, which the concrete AppCenterFragmentBinding stores and uses to fill the
 * icon and title.
 */
package app.databinding2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterApplicationData;

/**
 * Binding for one row of the "you may also like" list (app_center_also_like_app_item): a loading
 * placeholder and the app frame. Its one variable, app, fills the icon and title.
 */
public abstract class AppCenterBaseBinding extends ViewDataBinding {

  /**
   * The frame, loading bar and button views are exposed for callers to drive; the subclass's
   * rebinding never touches them.
   */
  @NonNull
  public final LinearLayout appCenterAlsoLikeAppFrame;

  @NonNull
  public final ImageView appCenterAlsoLikeIcon;

  @NonNull
  public final ProgressBar appCenterAlsoLikeLoading;

  @NonNull
  public final TextView appCenterAlsoLikeTitle;

  @NonNull
  public final TextView appsTabAppItemButton;

  @NonNull
  public final CardView appsTabAppItemButtonCard;

  /**
   * Set only through the subclass's setApp; it stays null until then, and getApp returns it as is.
   */
  @Nullable
  protected AppCenterApplicationData mApp;

  /**
   * The views arrive in field order, frame first, so the subclass reorders its mapped slots to
   * this sequence.
   */
  protected AppCenterBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout appCenterAlsoLikeAppFrame, ImageView appCenterAlsoLikeIcon,
      ProgressBar appCenterAlsoLikeLoading, TextView appCenterAlsoLikeTitle,
      TextView appsTabAppItemButton, CardView appsTabAppItemButtonCard) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appCenterAlsoLikeAppFrame = appCenterAlsoLikeAppFrame;
    this.appCenterAlsoLikeIcon = appCenterAlsoLikeIcon;
    this.appCenterAlsoLikeLoading = appCenterAlsoLikeLoading;
    this.appCenterAlsoLikeTitle = appCenterAlsoLikeTitle;
    this.appsTabAppItemButton = appsTabAppItemButton;
    this.appsTabAppItemButtonCard = appsTabAppItemButtonCard;
  }

  public abstract void setApp(@Nullable AppCenterApplicationData app);

  @Nullable
  public AppCenterApplicationData getApp() {
    return mApp;
  }
}
