/*
 * Abstract data-binding base for the image-with-badge layout; it keeps no view fields and passes
 * only the component, root and field count on.
 */
package app.databinding2;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class ImageWithBadgeBinding extends ViewDataBinding {
  protected ImageWithBadgeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView image, AppCompatTextView unreadBadgeView) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
