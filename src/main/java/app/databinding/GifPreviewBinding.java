/*
 * Binds a preview layout whose root is a ConstraintLayout and exposes its divider, GIF view, image
 * view and info row. inflate creates the tree and delegates to bind. bind resolves each child by
 * id, stops at the first one that is missing, and then builds the binding. Every public field is
 * final, so a binding always describes exactly the tree it was built from.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.giphy.sdk.ui.views.GifView;

import res.LayoutIds;
import res.ViewIds;

public final class GifPreviewBinding implements ViewBinding {

  @NonNull private final ConstraintLayout rootView;

  @NonNull public final View dividerView;
  @NonNull public final GifView gifView;
  @NonNull public final ImageView imageView;
  @NonNull public final LinearLayout infoLayout;

  private GifPreviewBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull View dividerView,
      @NonNull GifView gifView,
      @NonNull ImageView imageView,
      @NonNull LinearLayout infoLayout,
      @NonNull TextView captionText,
      @NonNull ConstraintLayout rootViewRaw) {
    this.rootView = rootView;
    this.dividerView = dividerView;
    this.gifView = gifView;
    this.imageView = imageView;
    this.infoLayout = infoLayout;
  }

  @NonNull
  public static GifPreviewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create matching layout params. Attaching stays
    // a separate, optional step, and inflate returns a binding for the new root rather than for
    // the parent.
    final View root = inflater.inflate(LayoutIds.gifPreview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GifPreviewBinding bind(@NonNull View view) {
    // The checks run in a fixed order, and the first missing child aborts bind with a
    // NullPointerException. Its message is the fixed prefix followed by the resource name from
    // getResourceName, which has the package:type/entry form. Later lookups do not run after that.
    final View dividerView = view.findViewById(ViewIds.dividerView);
    if (dividerView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.dividerView)));
    }
    final GifView gifView = view.findViewById(ViewIds.previewGifView);
    if (gifView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.previewGifView)));
    }
    final ImageView imageView = view.findViewById(ViewIds.previewImageView);
    if (imageView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.previewImageView)));
    }
    final LinearLayout infoLayout = view.findViewById(ViewIds.previewInfoLayout);
    if (infoLayout == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.previewInfoLayout)));
    }
    final TextView captionText = view.findViewById(ViewIds.previewCaptionText);
    if (captionText == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.previewCaptionText)));
    }

    // The root is cast only after all five lookups succeed. A layout that lacks a child fails on
    // that child before a wrong root type is detected.
    final ConstraintLayout root = (ConstraintLayout) view;
    return new GifPreviewBinding(root, dividerView, gifView, imageView, infoLayout, captionText, root);
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
