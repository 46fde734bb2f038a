/*
 * Binds a layout that holds a SmartGridRecyclerView and is inflated straight into a caller's
 * container. inflateInto attaches the inflated layout to parent and then binds against parent
 * itself. As a result, the binding's root is the container and not the inflated view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.giphy.sdk.ui.universallist.SmartGridRecyclerView;

import java.util.Objects;

import res.LayoutIds;
import res.ViewIds;

public final class GridListBinding implements ViewBinding {

  @NonNull private final View rootView;

  @NonNull public final SmartGridRecyclerView gridView;

  private GridListBinding(@NonNull View rootView, @NonNull SmartGridRecyclerView gridView) {
    this.rootView = rootView;
    this.gridView = gridView;
  }

  @NonNull
  public static GridListBinding inflateInto(
      @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // Fails with a NullPointerException whose message is parent before anything is inflated.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(LayoutIds.gridList, parent);
    return bind(parent);
  }

  @NonNull
  public static GridListBinding bind(@NonNull View view) {
    final View grid = view.findViewById(ViewIds.gridView);
    if (grid == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.gridView)));
    }
    // The cast throws ClassCastException if the view found under gridView is not a
    // SmartGridRecyclerView.
    return new GridListBinding(view, (SmartGridRecyclerView) grid);
  }

  @NonNull
  @Override
  public View getRoot() {
    return rootView;
  }
}
