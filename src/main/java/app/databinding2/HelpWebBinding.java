/*
 * Abstract binding base for a layout with a web view, a toolbar and a back button. The constructor
 * forwards the binding component, root and field count to ViewDataBinding and keeps the back
 * button, toolbar and web view as public fields.
 */
package app.databinding2;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class HelpWebBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final WebView webView;

  protected HelpWebBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton backButton, TextView helpText, Toolbar toolbar, ConstraintLayout toolbarLayout,
      WebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.toolbar = toolbar;
    this.webView = webView;
  }
}
