package app.databinding2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_transfer_help.xml: the screen's toolbar comes in through an include,
 * with its own binding.
 */
public abstract class TransferHelpBindingBase extends ViewDataBinding {

  @NonNull
  public final TransferHelpBinding toolbarBinding;

  protected TransferHelpBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      TransferHelpBinding toolbarBinding) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbarBinding = toolbarBinding;
  }
}
