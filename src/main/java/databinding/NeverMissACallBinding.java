/*
 * Gives typed access to the never-miss-a-call layout, whose only named view is the RecyclerView of
 * types. The one-argument inflate builds a detached root, the three-argument inflate can attach it
 * to a parent, and both end in bind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.vocalocity.Administration.R;

/**
 * View binding of layout/never_miss_a_call.xml: the never-miss-a-call types.
 */
public final class NeverMissACallBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final RecyclerView recyclerView;

  private NeverMissACallBinding(@NonNull View rootView, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @NonNull
  @Override
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NeverMissACallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NeverMissACallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.never_miss_a_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NeverMissACallBinding bind(@NonNull View rootView) {
    // The lookup is unchecked. If the ID is absent under rootView the null is stored as is, and a
    // view of another class makes the cast throw ClassCastException.
    return new NeverMissACallBinding(rootView, (RecyclerView) rootView.findViewById(R.id.nmac_types_list));
  }
}
