/*
 * Wraps an inflated overlay layout whose root is a ConstraintLayout and exposes the GIF view
 * inside it. inflate builds the view tree and hands its root to bind. bind looks up the required
 * children by id and fails fast if one is absent, then stores the references in an immutable
 * binding. getRoot returns the root that bind was given.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.giphy.sdk.ui.views.GifView;

import res.LayoutIds;
import res.ViewIds;

public final class GifOverlayBinding implements ViewBinding {

  @NonNull private final ConstraintLayout rootView;

  @NonNull public final GifView gifView;

  private GifOverlayBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull GifView gifView,
      @NonNull ConstraintLayout overlay,
      @NonNull ImageView sanityImage) {
    this.rootView = rootView;
    this.gifView = gifView;
  }

  @NonNull
  public static GifOverlayBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for the
    // parent's type without adding the view yet. A null parent is only valid when attachToParent
    // is false, because the next step calls addView on it.
    final View root = inflater.inflate(LayoutIds.gifOverlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GifOverlayBinding bind(@NonNull View view) {
    final GifView gifView = view.findViewById(ViewIds.previewGifView);
    if (gifView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.previewGifView)));
    }

    // The cast comes after the GIF view check. A missing GIF view is therefore reported as a
    // NullPointerException before a root of the wrong type can raise ClassCastException.
    final ConstraintLayout overlay = (ConstraintLayout) view;
    final ImageView sanityImage = view.findViewById(ViewIds.overlayImageView);
    if (sanityImage == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.overlayImageView)));
    }

    return new GifOverlayBinding(overlay, gifView, overlay, sanityImage);
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
