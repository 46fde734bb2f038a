/*
 * Concrete binding for the contacts index layout with one variable, the bottom padding of the
 * index RecyclerView. setPaddingBottom stores the value, sets dirty bit 0x1 and requests a rebind,
 * while invalidateAll sets bit 0x2. executeBindings copies and clears the flags under the lock,
 * then applies the padding if either bit was set.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.vocalocity.Administration.R;

public class ContactsIndexBindingImpl extends ContactsIndexBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  /**
   * Starts at -1, so both bits are set and the first executeBindings applies the padding even if
   * it was never set, using the field's default of 0.
   */
  private long mDirtyFlags = -1L;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.placeholder_container, 2);
    sViewsWithIds.put(R.id.place_holder, 3);
  }

  public ContactsIndexBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  public void setPaddingBottom(float PaddingBottom) {
    this.mPaddingBottom = PaddingBottom;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    // 32 is the same id that setVariable accepts for this variable.
    notifyPropertyChanged(32);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    float paddingBottom = mPaddingBottom;
    // Example: setPaddingBottom(16f) leaves the flags at 0x1, and 0x1 & 0x3 is non-zero, so the
    // RecyclerView gets a bottom padding of 16.
    if ((dirtyFlags & 0x3L) != 0) {
      ViewBindingAdapter.setPaddingBottom(this.indexRecyclerView, paddingBottom);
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
        mDirtyFlags = 2L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    if (32 == variableId) {
      // The value is cast to float, so it must be a Float; any other id returns false.
      setPaddingBottom((float) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  private ContactsIndexBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The root at slot 0 becomes placeholderContainer; slot 1 is not in the id table, so
    // mapBindings finds it by its layout tag, which is cleared below together with the root's.
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[0]
        , (android.widget.TextView) bindings[3]
        , (android.widget.FrameLayout) bindings[2]
        , (in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView) bindings[1]
        );
    this.placeholderContainer.setTag(null);
    this.indexRecyclerView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
