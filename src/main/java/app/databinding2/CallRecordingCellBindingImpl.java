/*
 * Wraps an inflated call recording cell and hands its seventeen player views (artwork, controls,
 * texts, buttons, progress bar and seek bar) to PlayerControlsBinding. mapBindings fills an
 * eighteen-slot array: the root is at slot 0, and the id table assigns slots 1 to 17, which the
 * private constructor casts in that order. The layout has no variables or observed fields, so
 * setVariable and onFieldChange always return false. A rebind does nothing except clear the dirty
 * flag.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.vocalocity.Administration.R;

/**
 * Binding of layout/call_recording_cell.xml, as the data-binding compiler writes it: the views the
 * layout binds, found by id. Slot 0 is the root.
 */
public class CallRecordingCellBindingImpl extends PlayerControlsBinding {

  /**
   * Keys are view ids and values are slots, listed alphabetically by id name. The private
   * constructor reads the slots in the same order, so adding a view takes a new entry here, a
   * matching cast argument and a larger count in mapBindings.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.artworkView, 1);
    sViewsWithIds.put(R.id.controlsLayout, 2);
    sViewsWithIds.put(R.id.durationText, 3);
    sViewsWithIds.put(R.id.elapsedText, 4);
    sViewsWithIds.put(R.id.iconView, 5);
    sViewsWithIds.put(R.id.labelText, 6);
    sViewsWithIds.put(R.id.nextButton, 7);
    sViewsWithIds.put(R.id.playButton, 8);
    sViewsWithIds.put(R.id.playerRoot, 9);
    sViewsWithIds.put(R.id.prevButton, 10);
    sViewsWithIds.put(R.id.progressBar, 11);
    sViewsWithIds.put(R.id.remainingText, 12);
    sViewsWithIds.put(R.id.seekBar, 13);
    sViewsWithIds.put(R.id.statusText, 14);
    sViewsWithIds.put(R.id.subtitleText, 15);
    sViewsWithIds.put(R.id.timeText, 16);
    sViewsWithIds.put(R.id.titleText, 17);
  }

  private long mDirtyFlags = -1L;

  public CallRecordingCellBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The count 18 is one more than the largest slot, 17, because slot 0 holds the root.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 18, null, sViewsWithIds));
  }

  private CallRecordingCellBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageView) bindings[1]
        , (LinearLayout) bindings[2]
        , (TextView) bindings[3]
        , (TextView) bindings[4]
        , (ImageView) bindings[5]
        , (TextView) bindings[6]
        , (TextView) bindings[7]
        , (ImageButton) bindings[8]
        , (LinearLayout) bindings[9]
        , (ImageButton) bindings[10]
        , (ProgressBar) bindings[11]
        , (TextView) bindings[12]
        , (SeekBar) bindings[13]
        , (TextView) bindings[14]
        , (TextView) bindings[15]
        , (TextView) bindings[16]
        , (TextView) bindings[17]
        );
    ((View) bindings[0]).setTag(null);
    // The root's tag is first cleared and then set to this binding, so the binding can later be
    // found from the root view.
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

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // Reads the flag under the same lock that invalidateAll and executeBindings use, so a change
      // made on another thread is seen consistently.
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
    // No view is written; resetting the flag alone marks the rebind as done.
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
