/*
 * Binds the transfer help screen, whose only bound part is an included toolbar with its own
 * binding. mapBindings returns a two-slot array holding the root and that child binding.
 * invalidateAll, hasPendingBindings and executeBindings each act on this binding's own flag and
 * then on the child, so invalidating or executing this binding does the same to the toolbar.
 */
package app.databinding2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.vocalocity.Administration.R;

/**
 * Binding of layout/activity_transfer_help.xml, as the data-binding compiler writes it. Slot 0 is
 * the root; slot 1 the included transfer_help_toolbar, bound by its own binding.
 */
public class TransferHelpBinding2 extends TransferHelpBindingBase {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  static {
    sIncludes = new ViewDataBinding.IncludedLayouts(2);
    // The include sits in slot 0, the root, and its binding goes to slot 1. No id table is needed,
    // so null is passed for it below.
    sIncludes.setIncludes(0, new String[] {"transfer_help_toolbar"}, new int[] {1},
        new int[] {R.layout.transfer_help_toolbar});
  }

  private long mDirtyFlags = -1L;

  public TransferHelpBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, null));
  }

  private TransferHelpBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (TransferHelpBinding) bindings[1]);
    ((View) bindings[0]).setTag(null);
    // The toolbar binding now reports its rebind requests through this binding instead of
    // scheduling its own.
    setContainedBinding(this.toolbarBinding);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 1L;
    }
    toolbarBinding.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // With its own flag clear, this binding is pending only while the toolbar binding still is.
    return toolbarBinding.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
    executeBindingsOn(toolbarBinding);
  }
}
