/*
 * Exposes the back button and toolbar of a transfer help screen for calling code to wire up; the
 * constructor also receives a title view alongside them.
 */
package app.databinding2;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class TransferHelpBinding extends ViewDataBinding {

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final Toolbar toolbar;

  protected TransferHelpBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton backButton, Toolbar toolbar, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.toolbar = toolbar;
  }
}
