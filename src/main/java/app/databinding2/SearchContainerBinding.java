package app.databinding2;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of searchable_messages_fragment: the conversations container and the search results
 * container, shown one at a time.
 */
public abstract class SearchContainerBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout defaultViewContainer;
  @NonNull
  public final FrameLayout searchViewContainer;

  protected SearchContainerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout defaultViewContainer, FrameLayout searchViewContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.defaultViewContainer = defaultViewContainer;
    this.searchViewContainer = searchViewContainer;
  }
}
