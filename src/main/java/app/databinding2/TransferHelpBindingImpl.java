/*
 * Binds a transfer help layout whose root view is itself the toolbar, with the back button and
 * title located by id. Nothing is bound to data. The dirty mask supports only the invalidate and
 * pending checks, and executeBindings clears it.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.vocalocity.Administration.R;

public class TransferHelpBindingImpl extends TransferHelpBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // The back button goes to slot 1 and the title to slot 2.
    sViewsWithIds.put(R.id.back_button, 1);
    sViewsWithIds.put(R.id.transfer_help_title_text_view, 2);
  }

  public TransferHelpBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Three slots: the toolbar root at 0 plus the two id-mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private TransferHelpBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The toolbar field is bindings[0], the root view itself, which is why its tag is cleared
    // below.
    super(bindingComponent, root, 0
        , (ImageButton) bindings[1]
        , (Toolbar) bindings[0]
        , (TextView) bindings[2]
        );
    this.toolbar.setTag(null);
    // Records this binding on the root view so it can be looked up from that view.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Marks a pass as pending until executeBindings clears the mask.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
      // Stores nothing and reports true for every id and value.
      boolean variableSet = true;

    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observed fields exist, so no change is ever handled.
    return false;
  }

  @Override
  protected void executeBindings() {
    // No values to write; the pass only clears the mask.
    synchronized(this) {
        mDirtyFlags = 0;
    }
    // batch finished
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
