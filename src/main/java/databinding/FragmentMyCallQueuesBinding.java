/*
 * Wraps a layout whose root is itself the RecyclerView of call queues, so the root and the list
 * field are the same object.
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
 * View binding of layout/fragment_my_call_queues.xml: the call queues list.
 */
public final class FragmentMyCallQueuesBinding implements ViewBinding {
  @NonNull private final RecyclerView rootView;

  @NonNull public final RecyclerView recyclerView;

  private FragmentMyCallQueuesBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyCallQueuesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so this returns the RecyclerView root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_my_call_queues, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    RecyclerView recyclerView = (RecyclerView) root;
    // One view fills both roles; setting an adapter on recyclerView is the same as setting it on
    // getRoot().
    return new FragmentMyCallQueuesBinding(recyclerView, recyclerView);
  }
}
