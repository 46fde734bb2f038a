/*
 * Concrete binding for the new-message layout. The public constructor lets mapBindings fill an
 * eight-slot array, with the root at index 0 and the views from the static id table at indexes 1
 * to 7. The private constructor casts those slots into the base class's fields. The layout has no
 * variables, so the dirty flag only tracks whether a rebind is pending, and executeBindings just
 * clears it.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.vocalocity.Administration.R;

public class ActivityNewMessageBindingImpl extends ActivityNewMessageBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  /**
   * Starts as -1, with all bits set, so a new binding reports pending work until its first
   * executeBindings.
   */
  private long mDirtyFlags = -1L;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(R.id.back_button, 2);
    sViewsWithIds.put(R.id.activity_new_message_title, 3);
    sViewsWithIds.put(R.id.search_edit_text, 4);
    sViewsWithIds.put(R.id.search_delete, 5);
    sViewsWithIds.put(R.id.message_unknown_button, 6);
    sViewsWithIds.put(R.id.fragment_container, 7);
  }

  public ActivityNewMessageBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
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
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 1L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // No variables exist here, so nothing is stored and true is returned for every id.
    boolean variableSet = true;
      return variableSet;
  }

  private ActivityNewMessageBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // fragmentContainer receives the root view at index 0; each cast must match the view type at
    // its index, or construction throws ClassCastException.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[3]
        , (android.widget.ImageButton) bindings[2]
        , (android.widget.LinearLayout) bindings[0]
        , (android.widget.FrameLayout) bindings[7]
        , (android.widget.TextView) bindings[6]
        , (android.widget.ImageButton) bindings[5]
        , (android.widget.EditText) bindings[4]
        , (androidx.appcompat.widget.Toolbar) bindings[1]
        );
    this.fragmentContainer.setTag(null);
    setRootTag(root);
    // invalidateAll sets the flag to 1 and requests the first rebind.
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
