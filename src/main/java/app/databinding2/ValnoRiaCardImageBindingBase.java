/*
 * Exposes one image view of an app card tile as a final field. A subclass finds the view and
 * passes it in.
 */
package app.databinding2;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for one media tile of the app card (apps_center_card_view_activity_image_layout).
 */
public abstract class ValnoRiaCardImageBindingBase extends ViewDataBinding {

  @NonNull
  public final ImageView imageView;

  protected ValnoRiaCardImageBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
  }
}
