/*
 * Exposes the empty-state text view and the recycler view of an apps list layout, which calling
 * code toggles and fills itself; there are no bindable variables.
 */
package app.databinding2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class MyAppsBinding extends ViewDataBinding {

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final RecyclerView recyclerView;

  protected MyAppsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView emptyView, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyView = emptyView;
    this.recyclerView = recyclerView;
  }
}
