/*
 * Holds direct references to the views of a login screen: the root constraint layout, two buttons,
 * a label and a web view. It declares no bindable variables, so the constructor only forwards the
 * binding component, root and observed-field count to ViewDataBinding and then stores these views.
 */
package app.databinding2;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class LoginScreenBinding extends ViewDataBinding {

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final Button button;

  @NonNull
  public final TextView label;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final WebView webView;

  protected LoginScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout root, Button button, TextView label, ImageView logo, TextView message,
      Button secondButton, ImageView signup, WebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
    this.button = button;
    this.label = label;
    this.secondButton = secondButton;
    this.webView = webView;
  }
}
