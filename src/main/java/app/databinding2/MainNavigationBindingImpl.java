/*
 * Binds a navigation layout that includes a search toolbar layout as a child binding and locates
 * its fragment container by id. The only bound value is a fixed drawable pushed into the child's
 * icon. Invalidation, pending-binding checks and lifecycle owner changes are passed on to the
 * child so the two stay in step. The child is observed in field slot 0, and executeBindings always
 * finishes by running the child's pending bindings.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.vocalocity.Administration.R;

public class MainNavigationBindingImpl extends MainNavigationBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Three slots: the include sits under the root (slot 0), receives its binding in slot 1, and
    // is inflated from the search_toolbar layout.
    sIncludes = new ViewDataBinding.IncludedLayouts(3);
    sIncludes.setIncludes(0, 
        new String[] {"search_toolbar"},
        new int[] {1},
        new int[] {R.layout.search_toolbar});
    sViewsWithIds = new SparseIntArray();
    // The fragment container has no binding expression, so it is found by its id and placed in
    // slot 2.
    sViewsWithIds.put(R.id.fragment_container, 2);
  }

  public MainNavigationBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private MainNavigationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One observed field, used for the contained search toolbar binding.
    super(bindingComponent, root, 1
        , (LinearLayout) bindings[0]
        , (FrameLayout) bindings[2]
        , (SearchBarBinding3) bindings[1]
        );
    this.container.setTag(null);
    // Registers the toolbar binding as a child, so its changes reach onFieldChange in slot 0.
    setContainedBinding(this.searchToolbar);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0x2 is the only one that sets the icon, so the drawable is applied on the first pass
        // and after each full invalidation.
        mDirtyFlags = 0x2L;
    }
    searchToolbar.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // The child's pending work counts as pending here, so a rebind is reported until the toolbar
    // has bound too.
    if (searchToolbar.hasPendingBindings()) {
        return true;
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
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Passes the same owner to the child so its observers follow the same lifecycle.
    searchToolbar.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onSearchToolbarChanged((SearchBarBinding3) object, fieldId);
    }
    return false;
  }
  private boolean onSearchToolbarChanged(SearchBarBinding3 SearchToolbar, int fieldId) {
      switch (fieldId) {
        case 0: {
          synchronized(this) {
                  // Bit 0x1 is not checked in executeBindings; setting it and returning true only
                  // requests a rebind, which then runs executeBindingsOn for the child.
                  mDirtyFlags |= 0x1L;
          }
          return true;
        }
      }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    if ((dirtyFlags & 0x2L) != 0) {

            // Loads the drawable through AppCompatResources using the root view's context, so
            // vector drawables also resolve on older platforms.
            searchToolbar.setIcon(AppCompatResources.getDrawable(getRoot().getContext(), R.drawable.main_navigation_full));
    }
    // Runs on every pass, whatever the flags, so the child binds whenever this binding does.
    executeBindingsOn(searchToolbar);
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): searchToolbar
      flag 1 (0x2L): null
    flag mapping end*/
}
