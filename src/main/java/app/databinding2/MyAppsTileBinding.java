/*
 * Declares the views of a single tile in an apps grid (icon, badge, icon card and title) and
 * provides static inflation helpers. The inflate methods create the tile from the
 * app_data_center_tile_view_my_apps layout through ViewDataBinding.inflateInternal, which builds
 * the concrete binding subclass for that layout. The constructor stores the four views after the
 * base setup.
 */
package app.databinding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vocalocity.Administration.R;

public abstract class MyAppsTileBinding extends ViewDataBinding {

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView badge;

  @NonNull
  public final CardView iconCard;

  @NonNull
  public final TextView title;

  protected MyAppsTileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icon, ImageView badge, CardView iconCard, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.badge = badge;
    this.iconCard = iconCard;
    this.title = title;
  }

  /**
   * Uses DataBindingUtil's default component, so callers need not supply one. When attachToRoot is
   * true, root must be non-null for the view to be attached.
   */
  @NonNull
  public static MyAppsTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Marked deprecated; new callers should use inflate. The bindingComponent is passed through
   * without any check.
   */
  @NonNull
  @Deprecated
  public static MyAppsTileBinding inflateWithComponent(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // The result type is fixed by the layout resource, so the cast succeeds only if that layout's
    // binding class is this type or a subclass of it.
    return ViewDataBinding.<MyAppsTileBinding>inflateInternal(inflater, R.layout.app_data_center_tile_view_my_apps, root, attachToRoot, bindingComponent);
  }
}
