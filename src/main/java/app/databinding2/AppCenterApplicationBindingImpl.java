/*
 * The concrete binding for an app row: it maps the root and five views found by id into slots,
 * hands them to AppCenterApplicationBinding, and on each rebind copies the app's gallery icon
 * name, title and subtitle into the icon and the two labels. setApp and invalidateAll mark dirty
 * bits and request a rebind, and executeBindings reads and clears those bits under the object
 * lock.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterApplicationData;
import com.vocalocity.Administration.R;

import apps.center.tab.ImageBindingAdapters;

public class AppCenterApplicationBindingImpl extends AppCenterApplicationBinding {

  /** The id of the app variable, as AppViewHolder sets it. */
  static final int VARIABLE_APP = 3;

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 0 is the root LinearLayout, so mapBindings needs 6 slots.
    sViewsWithIds.put(R.id.apps_tab_app_item_icon, 1);
    sViewsWithIds.put(R.id.apps_tab_app_item_title, 2);
    sViewsWithIds.put(R.id.apps_tab_app_item_subtitle, 3);
    sViewsWithIds.put(R.id.apps_tab_app_item_button_card, 4);
    sViewsWithIds.put(R.id.apps_tab_app_item_button, 5);
  }
  // views
  @NonNull
  private final LinearLayout mboundView0;

  public AppCenterApplicationBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private AppCenterApplicationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots are reordered to the parent's parameter order: button 5, card 4, icon 1, subtitle 3,
    // title 2.
    super(bindingComponent, root, 0
        , (TextView) bindings[5]
        , (CardView) bindings[4]
        , (ImageView) bindings[1]
        , (TextView) bindings[3]
        , (TextView) bindings[2]
        );
    this.mboundView0 = (LinearLayout) bindings[0];
    // The root's tag is cleared before setRootTag attaches this binding to it.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x1 is the app variable, 0x2 a full rebind.
        mDirtyFlags = 0x2L;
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
    boolean variableSet = true;
    if (VARIABLE_APP == variableId) {
      // The cast throws ClassCastException if id 3 comes with a value of another type.
      setApp((AppCenterApplicationData) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setApp(@Nullable AppCenterApplicationData app) {
    this.mApp = app;
    synchronized(this) {
        // ORing keeps a pending full-rebind bit: right after construction the flags are 0x2, so
        // setApp makes them 0x3.
        mDirtyFlags |= 0x1L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    AppCenterApplicationData app = mApp;
    // Either bit triggers the copy, but a null app writes nothing, so the views keep what they
    // showed before; for example, flags 0x3 with an app set fill all three views once and leave
    // the flags at 0.
    if ((dirtyFlags & 0x3L) != 0 && app != null) {
        ImageBindingAdapters.setImageSrc(this.appsTabAppItemIcon, app.getGalleryIconName());
        TextViewBindingAdapter.setText(this.appsTabAppItemTitle, app.getTitle());
        TextViewBindingAdapter.setText(this.appsTabAppItemSubtitle, app.getSubTitle());
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
