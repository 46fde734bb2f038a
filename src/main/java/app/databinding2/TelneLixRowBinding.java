/*
 * Declares the abstract binding for a row with a header, a separator under the header and body
 * text, and exposes those three views as non-null fields for a concrete subclass to fill.
 */
package app.databinding2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class TelneLixRowBinding extends ViewDataBinding {
  // views
  @NonNull
  public final TextView valnoRiaTelneLixRowHeader;
  @NonNull
  public final View valnoRiaTelneLixRowHeaderSeparator;
  @NonNull
  public final TextView valnoRiaTelneLixRowText;
  /**
   * Only subclasses call this, passing views already cast from the mapped slots.
   */
  protected TelneLixRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView valnoRiaTelneLixRowHeader, View valnoRiaTelneLixRowHeaderSeparator,
      TextView valnoRiaTelneLixRowText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.valnoRiaTelneLixRowHeader = valnoRiaTelneLixRowHeader;
    this.valnoRiaTelneLixRowHeaderSeparator = valnoRiaTelneLixRowHeaderSeparator;
    this.valnoRiaTelneLixRowText = valnoRiaTelneLixRowText;
  }
}
