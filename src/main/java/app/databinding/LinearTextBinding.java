/*
 * Binds an already inflated layout whose root is a LinearLayout and exposes four text views. There
 * is no inflate method, so callers inflate the layout themselves and pass its root to bind. bind
 * validates each child and returns the binding.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import res.ViewIds;

public final class LinearTextBinding implements ViewBinding {

  @NonNull private final LinearLayout rootView;

  @NonNull public final TextView titleText;
  @NonNull public final TextView subtitleText;
  @NonNull public final TextView detailText;
  @NonNull public final TextView footerText;

  private LinearTextBinding(
      @NonNull LinearLayout rootView,
      @NonNull LinearLayout linearLayout,
      @NonNull TextView titleText,
      @NonNull TextView subtitleText,
      @NonNull TextView detailText,
      @NonNull TextView footerText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.detailText = detailText;
    this.footerText = footerText;
  }

  @NonNull
  public static LinearTextBinding bind(@NonNull View view) {
    // The cast runs first. A view that is not a LinearLayout fails with ClassCastException before
    // any child is checked.
    final LinearLayout root = (LinearLayout) view;
    // The four lookups use ids with a linear prefix and run in order. The first missing one ends
    // bind with a NullPointerException that names its resource.
    final TextView titleText = view.findViewById(ViewIds.linearTitleText);
    if (titleText == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.linearTitleText)));
    }
    final TextView subtitleText = view.findViewById(ViewIds.linearSubtitleText);
    if (subtitleText == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.linearSubtitleText)));
    }
    final TextView detailText = view.findViewById(ViewIds.linearDetailText);
    if (detailText == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.linearDetailText)));
    }
    final TextView footerText = view.findViewById(ViewIds.linearFooterText);
    if (footerText == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.linearFooterText)));
    }

    // root is passed twice because the constructor takes both the stored root and a separate
    // LinearLayout argument.
    return new LinearTextBinding(root, root, titleText, subtitleText, detailText, footerText);
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
