/*
 * Renders an inbox filter cell from bound values. setVariable routes numeric ids to setters, and
 * each setter stores its value, sets a dirty bit and requests a rebind. executeBindings later
 * snapshots and clears the bits and updates only the views whose bits are set. The badge count of
 * info is an observable registered in local slot 0, so a change to it comes through onFieldChange,
 * sets its own bit and triggers the same rebind. Bit 0x200 marks a full refresh and is part of
 * every mask.
 */
package app.databinding2;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.solvidor.timetocall.navigation.drawer.InboxFilterCellData;

public class InboxFilterCellBindingImpl extends InboxFilterCellBinding2 {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = null;
  }

  // views
  @NonNull
  private final ConstraintLayout mboundView0;

  /**
   * Reused click wrapper: it is created on the first rebind that has a listener and then repointed
   * at each new listener.
   */
  private ClickListenerImpl mInfoClickListener;

  /**
   * Dirty bits are 0x1 badge count, 0x2 content description, 0x4 subtitle, 0x8 icon, 0x20 click
   * listener, 0x40 info, 0x100 title and 0x200 everything; -1 initially marks all of them.
   */
  private long mDirtyFlags = -1L;

  public InboxFilterCellBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private InboxFilterCellBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 1 reserves the single observable slot used for the badge count.
    super(bindingComponent, root, 1
        , (TextView) bindings[4]
        , (AppCompatImageView) bindings[1]
        , (TextView) bindings[2]
        , (AppCompatTextView) bindings[3]
        );
    this.titleText.setTag(null);
    this.iconImage.setTag(null);
    this.subtitleText.setTag(null);
    // Slot 0 is the cell's root layout, which receives the content description and the click
    // listener.
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.fwdImage.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 512L;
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
    // Each handled id delegates to its setter, which does the dirty marking; any id not listed
    // returns false.
    if (17 == variableId) {
        setContentDescription((String) variable);
    }
    else if (29 == variableId) {
        setSubtitle((String) variable);
    }
    else if (18 == variableId) {
        setIcon((Drawable) variable);
    }
    else if (27 == variableId) {
        setSecondaryIcon((Drawable) variable);
    }
    else if (11 == variableId) {
        setClickListener((android.view.View.OnClickListener) variable);
    }
    else if (10 == variableId) {
        setInfo((InboxFilterCellData) variable);
    }
    else if (25 == variableId) {
        setSecondaryText((String) variable);
    }
    else if (26 == variableId) {
        setTitle((String) variable);
    }
    else {
        variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setContentDescription(@Nullable String ContentDescription) {
    this.contentDescription = ContentDescription;
    synchronized(this) {
        mDirtyFlags |= 0x2L;
    }
    // Observers of property id 17 are notified before the rebind is scheduled; the other setters
    // follow the same pattern with their own bit and id.
    notifyPropertyChanged(17);
    super.requestRebind();
  }

  @Override
  public void setSubtitle(@Nullable String Subtitle) {
    this.subtitle = Subtitle;
    synchronized(this) {
        mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(29);
    super.requestRebind();
  }

  @Override
  public void setIcon(@Nullable Drawable Icon) {
    this.icon = Icon;
    synchronized(this) {
        mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(18);
    super.requestRebind();
  }

  @Override
  public void setSecondaryIcon(@Nullable Drawable SecondaryIcon) {}

  public void setSecondaryText(@Nullable String SecondaryText) {}

  @Override
  public void setClickListener(@Nullable View.OnClickListener ClickListener) {
    this.clickListener = ClickListener;
    synchronized(this) {
        mDirtyFlags |= 0x20L;
    }
    notifyPropertyChanged(11);
    super.requestRebind();
  }

  @Override
  public void setInfo(@Nullable InboxFilterCellData Info) {
    this.info = Info;
    synchronized(this) {
        mDirtyFlags |= 0x40L;
    }
    notifyPropertyChanged(10);
    super.requestRebind();
  }

  @Override
  public void setTitle(@Nullable String Title) {
    this.title = Title;
    synchronized(this) {
        mDirtyFlags |= 0x100L;
    }
    notifyPropertyChanged(26);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
        case 0 :
            return onChangeInfoFilterCount((ObservableInt) object, fieldId);
    }
    return false;
  }
  /**
   * Handles changes to the observable registered in slot 0; returning true tells the base class to
   * schedule a rebind.
   */
  private boolean onChangeInfoFilterCount(ObservableInt InfoFilterCount, int fieldId) {
    // 0 is the id for a change of the whole object
    if (fieldId == 0) {
      synchronized(this) {
              mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
        // Flags are read and reset under the lock, so a setter that runs during this pass marks a
        // new rebind instead of being lost.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    String contentDescription = this.contentDescription;
    String subtitle = this.subtitle;
    Drawable icon = this.icon;
    View.OnClickListener clickListener = this.clickListener;
    InboxFilterCellData info = this.info;
    String title = this.title;

    ClickListenerImpl clickListenerImpl = null;
    // With a null listener, clickListenerImpl stays null, and the root's click handler is cleared
    // below.
    if ((dirtyFlags & 0x220L) != 0 && clickListener != null) {
        if (mInfoClickListener == null) {
            mInfoClickListener = new ClickListenerImpl();
        }
        clickListenerImpl = mInfoClickListener.setValue(clickListener);
    }

    String filterCountText = null;
    int filterCountVisibility = View.VISIBLE;
    // Recomputed when the badge count, info or full-refresh bit is set. Re-registering slot 0
    // moves observation to the current info's count, or drops it when info is null. Example: a
    // count of 150 yields "99" and VISIBLE, while a null info or a count of 0 yields "0" and
    // INVISIBLE, which keeps the view's layout space.
    if ((dirtyFlags & 0x241L) != 0) {
        ObservableInt infoFilterCount = info != null ? info.badgeCount : null;
        updateRegistration(0, infoFilterCount);
        int filterCount = infoFilterCount != null ? infoFilterCount.get() : 0;
        // counts above 99 are shown as 99
        filterCountText = filterCount > 99 ? Integer.toString(99) : Integer.toString(filterCount);
        filterCountVisibility = filterCount != 0 ? View.VISIBLE : View.INVISIBLE;
    }

    // Each update below runs only when its value's bit or the full-refresh bit is set; for
    // example, 0x300 is the title bit 0x100 plus 0x200.
    if ((dirtyFlags & 0x300L) != 0) {
        TextViewBindingAdapter.setText(this.titleText, title);
    }
    if ((dirtyFlags & 0x208L) != 0) {
        ImageViewBindingAdapter.setImageDrawable(this.iconImage, icon);
    }
    if ((dirtyFlags & 0x204L) != 0) {
        TextViewBindingAdapter.setText(this.subtitleText, subtitle);
    }
    // The content description is applied only on API level 4 or newer.
    if ((dirtyFlags & 0x202L) != 0 && getBuildSdkInt() >= 4) {
        this.mboundView0.setContentDescription(contentDescription);
    }
    if ((dirtyFlags & 0x220L) != 0) {
        this.mboundView0.setOnClickListener(clickListenerImpl);
    }
    if ((dirtyFlags & 0x241L) != 0) {
        TextViewBindingAdapter.setText(this.fwdImage, filterCountText);
        this.fwdImage.setVisibility(filterCountVisibility);
    }
  }

  /**
   * Forwards clicks to the listener set last. setValue returns null for a null listener, so the
   * caller installs no handler rather than a wrapper with nothing to forward to.
   */
  public static class ClickListenerImpl implements android.view.View.OnClickListener{
    private android.view.View.OnClickListener value;
    public ClickListenerImpl setValue(android.view.View.OnClickListener value) {
      this.value = value; 
      return value == null ? null : this; 
    }

    @Override
    public void onClick(android.view.View arg0) {
      this.value.onClick(arg0);
    }
  }
}
