/*
 * Binds a scrolling form whose root is a FrameLayout and exposes its scroll container, coordinator
 * content, GIF, texts and icon. inflate creates the tree and delegates to bind. bind resolves ten
 * children in a fixed order, throws on the first one that is absent, and then casts the root and
 * builds the binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.giphy.sdk.ui.views.GifView;

import res.LayoutIds;
import res.ViewIds;

public final class ScrollableFormBinding implements ViewBinding {

  /**
   * Set to the root view given to bind, and returned unchanged by getRoot.
   */
  @NonNull private final FrameLayout rootView;

  @NonNull public final NestedScrollView scrollView;
  @NonNull public final CoordinatorLayout contentLayout;
  @NonNull public final LinearLayout imageView;
  @NonNull public final GifView gifView;
  @NonNull public final TextView captionText;
  @NonNull public final ImageView iconView;
  @NonNull public final TextView titleText;
  @NonNull public final TextView subtitleText;
  @NonNull public final TextView footerText;

  /**
   * Arguments are positional and five of them are TextViews. Their order must match the call in
   * bind, because a mix-up compiles and binds the wrong text.
   */
  private ScrollableFormBinding(
      @NonNull FrameLayout rootView,
      @NonNull NestedScrollView scrollView,
      @NonNull FrameLayout coordinatorLayout,
      @NonNull TextView titleText,
      @NonNull TextView subtitleText,
      @NonNull CoordinatorLayout contentLayout,
      @NonNull LinearLayout imageView,
      @NonNull GifView gifView,
      @NonNull TextView captionText,
      @NonNull ImageView iconView,
      @NonNull TextView footerText) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.contentLayout = contentLayout;
    this.imageView = imageView;
    this.gifView = gifView;
    this.captionText = captionText;
    this.iconView = iconView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.footerText = footerText;
  }

  @NonNull
  public static ScrollableFormBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without the view being attached. When attachToParent is
    // true, the view is added explicitly, so parent must then be non-null.
    final View root = inflater.inflate(LayoutIds.scrollableForm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollableFormBinding bind(@NonNull View view) {
    // Each lookup searches the whole tree under view. If an id matches a view of another type, the
    // assignment throws ClassCastException before its null check.
    final NestedScrollView scrollView = view.findViewById(ViewIds.scrollView);
    if (scrollView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.scrollView)));
    }
    final FrameLayout coordinatorLayout = view.findViewById(ViewIds.frameLayout);
    if (coordinatorLayout == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.frameLayout)));
    }
    final TextView titleText = view.findViewById(ViewIds.formTitleText);
    if (titleText == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.formTitleText)));
    }
    final TextView subtitleText = view.findViewById(ViewIds.titleText);
    if (subtitleText == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.titleText)));
    }
    final CoordinatorLayout contentLayout = view.findViewById(ViewIds.contentLayout);
    if (contentLayout == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.contentLayout)));
    }
    final LinearLayout imageView = view.findViewById(ViewIds.formContainer);
    if (imageView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.formContainer)));
    }
    // gifView resolves from the mediaGifView id, the same id GuidedFrameBinding uses for its
    // secondGifView.
    final GifView gifView = view.findViewById(ViewIds.mediaGifView);
    if (gifView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.mediaGifView)));
    }
    final TextView captionText = view.findViewById(ViewIds.captionText);
    if (captionText == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.captionText)));
    }
    final ImageView iconView = view.findViewById(ViewIds.iconView);
    if (iconView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.iconView)));
    }
    final TextView footerText = view.findViewById(ViewIds.footerText);
    if (footerText == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.footerText)));
    }

    // The root cast comes after all lookups. Missing children are reported first, and only then is
    // a root that is not a FrameLayout rejected.
    return new ScrollableFormBinding(
        (FrameLayout) view,
        scrollView,
        coordinatorLayout,
        titleText,
        subtitleText,
        contentLayout,
        imageView,
        gifView,
        captionText,
        iconView,
        footerText);
  }

  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
