/*
 * Holds only the inflated ScrollView root and exposes no child fields, so getRoot is the one entry
 * into the layout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vocalocity.Administration.R;

/**
 * View binding of layout/fragment_select_default_number.xml: the radio group of the numbers to send
 * messages from (the fragment looks it up itself).
 */
public final class FragmentSelectDefaultNumberBinding implements ViewBinding {
  @NonNull private final ScrollView rootView;

  private FragmentSelectDefaultNumberBinding(@NonNull ScrollView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectDefaultNumberBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the result is the ScrollView root and not the parent, as the
    // cast below needs.
    View root = inflater.inflate(R.layout.fragment_select_default_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Throws ClassCastException if the layout's root is not a ScrollView.
    return new FragmentSelectDefaultNumberBinding((ScrollView) root);
  }
}
