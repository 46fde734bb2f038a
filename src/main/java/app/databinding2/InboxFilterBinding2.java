/*
 * Declares the abstract binding for an inbox filter layout. It holds six bindable variables and
 * two included sub-layout bindings. Each abstract setter pairs with the protected @Bindable field
 * of the same name, which a concrete subclass reads when it binds.
 */
package app.databinding2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.solvidor.timetocall.navigation.drawer.DrawerBIXController;
import com.solvidor.timetocall.navigation.drawer.InboxFilterCellData;

import java.util.List;

public abstract class InboxFilterBinding2 extends ViewDataBinding {
  /**
   * The parameter is nullable, so implementations must cope with a missing controller.
   */
  public abstract void setFilterViewModel(
      @Nullable DrawerBIXController FilterViewModel);
  public abstract void setFilterCells(
      @Nullable List<InboxFilterCellData> FilterCells);
  public abstract void setSearchText(
      @Nullable String SearchText);
  public abstract void setShowUnread(
      @Nullable ObservableBoolean ShowUnread);
  public abstract void setTitleField(
      @Nullable ObservableField<String> TitleField);
  public abstract void setLabel(
      @Nullable String Label);
  // variables
  @Bindable
  protected DrawerBIXController mFilterViewModel;
  @Bindable
  protected List<InboxFilterCellData> mFilterCells;
  @Bindable
  protected String mSearchText;
  /**
   * The observable wrappers let changes inside them be tracked after the reference is set, unlike
   * the plain String and List fields.
   */
  @Bindable
  protected ObservableBoolean mShowUnread;
  @Bindable
  protected ObservableField<String> mTitleField;
  @Bindable
  protected String mLabel;
  // holding a reference to the separator
  @NonNull
  public final DrawerSeparatorLowAlphaBinding mainSeparLayout;
  /**
   * Typed as a full filter cell binding, not a separator binding, although its name says
   * separator.
   */
  @NonNull
  public final InboxFilterCellBinding2 unreadSeparLayout;
  /**
   * The two included bindings are created by the subclass during view mapping and passed in, so
   * both final fields are set before any binding pass runs.
   */
  protected InboxFilterBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      DrawerSeparatorLowAlphaBinding mainSeparLayout, InboxFilterCellBinding2 unreadSeparLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mainSeparLayout = mainSeparLayout;
    this.unreadSeparLayout = unreadSeparLayout;
  }
}
