/*
 * Declares the abstract data-binding base for a selection screen layout. It holds the list, the
 * mute-inbox cell and the cancel and done labels as non-null public fields, which a concrete
 * subclass fills once the layout's views have been looked up.
 */
package app.databinding2;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BixSelectionBinding extends ViewDataBinding {
  // views
  @NonNull
  public final RecyclerView bixAllRecyclerView;
  @NonNull
  public final TextView muteInboxCell;
  @NonNull
  public final TextView selectAllBiCancel;
  @NonNull
  public final TextView selectAllBiDone;
  /**
   * Only subclasses call this, after view lookup; the first three arguments go straight to
   * ViewDataBinding, and each view argument arrives already cast to its widget type.
   */
  protected BixSelectionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton backButton, RecyclerView bixAllRecyclerView, ImageButton menuOptionsButton,
      TextView muteInboxCell, TextView selectAllBiCancel, TextView selectAllBiDone,
      TextView title, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bixAllRecyclerView = bixAllRecyclerView;
    this.muteInboxCell = muteInboxCell;
    this.selectAllBiCancel = selectAllBiCancel;
    this.selectAllBiDone = selectAllBiDone;
  }
}
