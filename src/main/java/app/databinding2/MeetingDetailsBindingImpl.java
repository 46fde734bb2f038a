/*
 * Binds an inflated meeting details layout. mapBindings fills an eight-slot array, the root in
 * slot 0 and the seven views listed in sViewsWithIds in slots 1 to 7. The constructor then
 * reorders those slots to fit the base class's parameters. Rebinding does no more than clear the
 * dirty flag.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.vocalocity.Administration.R;

/**
 * Binding of layout/activity_meeting_details.xml, as the data-binding compiler writes it: the views
 * the layout has, found by id; it has no variables.
 */
public class MeetingDetailsBindingImpl extends MeetingDetailsBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(R.id.avatar_view, 2);
    sViewsWithIds.put(R.id.meeting_name, 3);
    sViewsWithIds.put(R.id.tab_layout, 4);
    sViewsWithIds.put(R.id.view_pager, 5);
    sViewsWithIds.put(R.id.meeting_details_progress_bar, 6);
    sViewsWithIds.put(R.id.meeting_details_progress_bar_group, 7);
  }

  private long mDirtyFlags = -1L;

  public MeetingDetailsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
  }

  private MeetingDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots are picked by id, not by position: the avatar view sits in slot 2 and the toolbar in
    // slot 1, yet the avatar goes first and the toolbar sixth, to match the base constructor's
    // order.
    super(bindingComponent, root, 0
        , (com.solvidor.timetocall.ui.AvatarView) bindings[2]
        , (android.widget.ProgressBar) bindings[6]
        , (androidx.constraintlayout.widget.Group) bindings[7]
        , (android.widget.TextView) bindings[3]
        , (com.google.android.material.tabs.TabLayout) bindings[4]
        , (androidx.appcompat.widget.Toolbar) bindings[1]
        , (androidx.viewpager.widget.ViewPager) bindings[5]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 1L;
    }
    requestRebind();
  }

  /**
   * True from construction on, because mDirtyFlags starts at -1 and invalidateAll sets it to 1. It
   * stays true until executeBindings has run and zeroed it.
   */
  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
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
  }
}
