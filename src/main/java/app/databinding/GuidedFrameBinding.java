/*
 * Binds a guided screen whose root is a FrameLayout and exposes two GIF views, two text views, an
 * image and a close button. inflate creates the tree and delegates to bind. bind checks ten
 * children in a fixed order, including layout-only ones such as the guideline and frames, and
 * throws on the first one that is absent. Only after every check passes does it cast the root and
 * build the binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.giphy.sdk.ui.views.GifView;

import res.LayoutIds;
import res.ViewIds;

public final class GuidedFrameBinding implements ViewBinding {

  @NonNull private final FrameLayout rootView;

  @NonNull public final GifView gifView;
  @NonNull public final GifView secondGifView;
  @NonNull public final TextView titleText;
  @NonNull public final TextView captionText;
  @NonNull public final ImageView imageView;
  @NonNull public final ImageButton closeButton;

  /**
   * Twelve positional arguments share several types: three FrameLayouts, two GifViews and two
   * TextViews. The call in bind must list them in exactly this order, or views end up in the wrong
   * fields without a compile error.
   */
  private GuidedFrameBinding(
      @NonNull FrameLayout rootView,
      @NonNull Guideline guideline,
      @NonNull GifView gifView,
      @NonNull FrameLayout frameLayout,
      @NonNull TextView titleText,
      @NonNull View overlayView,
      @NonNull FrameLayout contentFrame,
      @NonNull ConstraintLayout selectorLayout,
      @NonNull ImageButton closeButton,
      @NonNull GifView secondGifView,
      @NonNull TextView captionText,
      @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.gifView = gifView;
    this.titleText = titleText;
    this.captionText = captionText;
    this.imageView = imageView;
    this.closeButton = closeButton;
    this.secondGifView = secondGifView;
  }

  @NonNull
  public static GuidedFrameBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params while the view is detached, and it is only added when
    // attachToParent is true. A null parent is therefore acceptable only in the detached case.
    final View root = inflater.inflate(LayoutIds.guidedFrame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuidedFrameBinding bind(@NonNull View view) {
    // The guideline is checked first. A layout missing several views reports only the guideline,
    // or the earliest missing view in this sequence.
    final Guideline guideline = view.findViewById(ViewIds.guideline);
    if (guideline == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.guideline)));
    }
    final GifView gifView = view.findViewById(ViewIds.guidedGifView);
    if (gifView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.guidedGifView)));
    }
    final FrameLayout frameLayout = view.findViewById(ViewIds.frameLayout);
    if (frameLayout == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.frameLayout)));
    }
    // titleText resolves from the same titleText id that GifSearchBinding and VideoPlayerBinding
    // use.
    final TextView titleText = view.findViewById(ViewIds.titleText);
    if (titleText == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.titleText)));
    }
    final View overlayView = view.findViewById(ViewIds.overlayView);
    if (overlayView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.overlayView)));
    }
    final FrameLayout contentFrame = view.findViewById(ViewIds.contentFrame);
    if (contentFrame == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.contentFrame)));
    }
    final ConstraintLayout selectorLayout = view.findViewById(ViewIds.selectorLayout);
    if (selectorLayout == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.selectorLayout)));
    }
    final ImageButton closeButton = view.findViewById(ViewIds.closeButton);
    if (closeButton == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.closeButton)));
    }
    // secondGifView is resolved from the mediaGifView id, not from a dedicated second GIF id.
    final GifView secondGifView = view.findViewById(ViewIds.mediaGifView);
    if (secondGifView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.mediaGifView)));
    }
    final TextView captionText = view.findViewById(ViewIds.captionText);
    if (captionText == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.captionText)));
    }
    // The imageView field is bound to the view with the iconView id.
    final ImageView imageView = view.findViewById(ViewIds.iconView);
    if (imageView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.iconView)));
    }

    // The root cast comes last, so all missing-child errors take priority over a root that is not
    // a FrameLayout.
    return new GuidedFrameBinding(
        (FrameLayout) view,
        guideline,
        gifView,
        frameLayout,
        titleText,
        overlayView,
        contentFrame,
        selectorLayout,
        closeButton,
        secondGifView,
        captionText,
        imageView);
  }

  @NonNull
  @Override
  public FrameLayout getRoot() {
    // Returns the root passed to the constructor, which is the cast view given to bind.
    return rootView;
  }
}
