/*
 * Abstract data-binding holder for the apps list layout, exposing its RecyclerView and empty-state
 * TextView as fields that the constructor sets once.
 */
package app.databinding2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class AppsListBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView appsRecyclerView;

  @NonNull
  public final TextView emptyView;

  protected AppsListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView appsRecyclerView, TextView emptyView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appsRecyclerView = appsRecyclerView;
    this.emptyView = emptyView;
  }
}
