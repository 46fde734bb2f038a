/*
 * Concrete avatar binding built over an array of root views. mapBindings collects six views by
 * their binding tags alone, since no id table is supplied, and the private constructor casts each
 * slot to its field. There are no variables or observable fields, so the dirty flag only tracks
 * whether a rebind is pending.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solvidor.ui.PresenceView;

public class AvatarViewBindingImpl extends AvatarViewBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = null;
  }

  private long mDirtyFlags = -1L;

  /**
   * Takes an array of roots: the first root is handed to the base class, while setRootTag records
   * this binding on every root in the array.
   */
  public AvatarViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
    this(bindingComponent, roots, mapBindings(bindingComponent, roots, 6, sIncludes, sViewsWithIds));
  }

  private AvatarViewBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
    // Slot order is 0 presence badge, 1 name text, 2 start guideline, 3 end guideline, 4 presence
    // view, 5 avatar.
    super(bindingComponent, roots[0], 0
        , (ImageView) bindings[5]
        , (Guideline) bindings[3]
        , (Guideline) bindings[2]
        , (PresenceView) bindings[4]
        , (ImageView) bindings[0]
        , (TextView) bindings[1]
        );
    // Each view's mapping tag is cleared once the view has been captured in its field.
    this.avatar.setTag(null);
    this.endGuideline.setTag(null);
    this.presenceView.setTag(null);
    this.startGuideline.setTag(null);
    this.presenceBadge.setTag(null);
    this.elemNameText.setTag(null);
    setRootTag(roots);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 1L;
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
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
