/*
 * Abstract data-binding holder for the contacts index layout, exposing the placeholder container,
 * placeholder text and fast-scroll RecyclerView as fields, plus a bindable bottom-padding value
 * that the subclass applies.
 */
package app.databinding2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

public abstract class ContactsIndexBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout placeholderContainer;

  @NonNull
  public final TextView placeHolder;

  @NonNull
  public final IndexFastScrollRecyclerView indexRecyclerView;

  /**
   * Set through setPaddingBottom in the subclass, which also schedules the rebind that applies it.
   */
  @Bindable
  protected float mPaddingBottom;

  protected ContactsIndexBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout placeholderContainer, TextView placeHolder, FrameLayout frameLayout,
      IndexFastScrollRecyclerView indexRecyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.placeholderContainer = placeholderContainer;
    this.placeHolder = placeHolder;
    this.indexRecyclerView = indexRecyclerView;
  }
}
