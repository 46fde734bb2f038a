/*
 * Abstract binding base for a layout built around a HorizontalScrollView. The constructor forwards
 * the binding component, root and field count to ViewDataBinding and keeps the scroll view, three
 * LinearLayout containers (start, end and right) and a divider view as public fields.
 */
package app.databinding2;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ScrollableTabsBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout startContainer;

  @NonNull
  public final LinearLayout endContainer;

  @NonNull
  public final HorizontalScrollView scrollView;

  @NonNull
  public final LinearLayout rightContainer;

  @NonNull
  public final View divider;

  protected ScrollableTabsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout startContainer, LinearLayout endContainer, HorizontalScrollView scrollView,
      LinearLayout rightContainer, View divider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.startContainer = startContainer;
    this.endContainer = endContainer;
    this.scrollView = scrollView;
    this.rightContainer = rightContainer;
    this.divider = divider;
  }
}
