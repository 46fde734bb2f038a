/*
 * Abstract binding for an inbox filter cell that exposes four views and holds six bindable values
 * for a subclass to render. A subclass implements the setters: it stores values in these protected
 * fields and schedules a rebind, which copies them into the views. Callers change the cell's
 * content only through these setters or through the generic setVariable.
 */
package app.databinding2;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.solvidor.timetocall.navigation.drawer.InboxFilterCellData;

public abstract class InboxFilterCellBinding2 extends ViewDataBinding {
  @NonNull
  public final TextView titleText;

  @NonNull
  public final AppCompatImageView iconImage;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final AppCompatTextView fwdImage;

  @Bindable
  protected String contentDescription;

  @Bindable
  protected String subtitle;

  @Bindable
  protected Drawable icon;

  @Bindable
  protected View.OnClickListener clickListener;

  @Bindable
  protected InboxFilterCellData info;

  @Bindable
  protected String title;

  /**
   * The constructor's icon and subtitle parameters are views, and they land in iconImage and
   * subtitleText, not in the bindable icon and subtitle fields of the same names.
   */
  protected InboxFilterCellBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleText, AppCompatImageView icon, TextView subtitle, AppCompatTextView fwdImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.iconImage = icon;
    this.subtitleText = subtitle;
    this.fwdImage = fwdImage;
  }

  public abstract void setContentDescription(@Nullable String contentDescription);

  public abstract void setSubtitle(@Nullable String subtitle);

  public abstract void setIcon(@Nullable Drawable icon);

  public abstract void setSecondaryIcon(@Nullable Drawable secondaryIcon);

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  public abstract void setInfo(@Nullable InboxFilterCellData info);

  public abstract void setTitle(@Nullable String title);
}
