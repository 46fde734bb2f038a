/*
 * Abstract binding base for a toolbar layout. Its constructor passes the binding component, root
 * view and observable-field count to ViewDataBinding, and it keeps only the container LinearLayout
 * as a public field.
 */
package app.databinding2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.solvidor.timetocall.ui.AvatarView;

public abstract class AvatarToolbarBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout container;

  protected AvatarToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AvatarView avatar, LinearLayout container, TextView toolbarTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
  }
}
