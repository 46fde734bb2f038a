/*
 * Binds a search result layout built on a ConstraintLayout root and exposes its GIF views, texts,
 * images, action row and button. inflate inflates the layout and passes the root to bind. bind
 * casts the root first, then resolves eleven children in a fixed order, throwing on the first
 * absent one, and builds the binding. The root appears twice in the result, both as the private
 * root and as contentLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public final class GifSearchBinding implements ViewBinding {

  @NonNull private final ConstraintLayout rootView;

  /**
   * Holds the same object as rootView, because bind passes the root for both constructor slots.
   */
  @NonNull public final ConstraintLayout contentLayout;
  @NonNull public final GifView gifView;
  @NonNull public final GifView secondGifView;
  @NonNull public final TextView titleText;
  @NonNull public final TextView subtitleText;
  @NonNull public final LinearLayout infoLayout;
  @NonNull public final ImageView thumbnailView;
  @NonNull public final TextView timeText;
  @NonNull public final ConstraintLayout actionLayout;
  @NonNull public final Button actionButton;
  @NonNull public final ImageView iconView;

  /**
   * The arguments are positional and several share a type, such as the TextViews, GifViews and
   * ImageViews. Their order here must match the call in bind, because a swapped pair would compile
   * and silently bind the wrong views.
   */
  private GifSearchBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout,
      @NonNull GifView gifView,
      @NonNull TextView titleText,
      @NonNull TextView subtitleText,
      @NonNull LinearLayout infoLayout,
      @NonNull ImageView thumbnailView,
      @NonNull TextView timeText,
      @NonNull ConstraintLayout actionLayout,
      @NonNull GifView secondGifView,
      @NonNull Button actionButton,
      @NonNull ImageView badgeImageView,
      @NonNull ImageView iconView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.gifView = gifView;
    this.secondGifView = secondGifView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.infoLayout = infoLayout;
    this.thumbnailView = thumbnailView;
    this.timeText = timeText;
    this.actionLayout = actionLayout;
    this.actionButton = actionButton;
    this.iconView = iconView;
  }

  @NonNull
  public static GifSearchBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the layout params are derived from parent while the choice of
    // adding the view stays with attachToParent. When attachToParent is true, parent must be
    // non-null.
    final View root = inflater.inflate(LayoutIds.gifSearch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GifSearchBinding bind(@NonNull View view) {
    // The cast happens before any lookup. A root that is not a ConstraintLayout therefore fails
    // with ClassCastException before any missing child can be reported.
    final ConstraintLayout root = (ConstraintLayout) view;

    // findViewById searches the root and its descendants. If a view with this id exists but has
    // another type, the assignment throws ClassCastException instead of reaching the null check.
    final GifView gifView = view.findViewById(ViewIds.gifView);
    if (gifView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.gifView)));
    }
    final TextView titleText = view.findViewById(ViewIds.titleText);
    if (titleText == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.titleText)));
    }
    final TextView subtitleText = view.findViewById(ViewIds.subtitleText);
    if (subtitleText == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.subtitleText)));
    }
    final LinearLayout infoLayout = view.findViewById(ViewIds.infoLayout);
    if (infoLayout == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.infoLayout)));
    }
    final ImageView thumbnailView = view.findViewById(ViewIds.thumbnailView);
    if (thumbnailView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.thumbnailView)));
    }
    final TextView timeText = view.findViewById(ViewIds.timeText);
    if (timeText == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.timeText)));
    }
    final ConstraintLayout actionLayout = view.findViewById(ViewIds.actionLayout);
    if (actionLayout == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.actionLayout)));
    }
    final GifView secondGifView = view.findViewById(ViewIds.secondGifView);
    if (secondGifView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.secondGifView)));
    }
    final Button actionButton = view.findViewById(ViewIds.actionButton);
    if (actionButton == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.actionButton)));
    }
    final ImageView badgeImageView = view.findViewById(ViewIds.badgeImageView);
    if (badgeImageView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.badgeImageView)));
    }
    final ImageView iconView = view.findViewById(ViewIds.iconView);
    if (iconView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.iconView)));
    }

    // root fills both the root and contentLayout slots. secondGifView goes tenth, after
    // actionLayout, as the constructor declares, even though it is looked up earlier.
    return new GifSearchBinding(
        root,
        root,
        gifView,
        titleText,
        subtitleText,
        infoLayout,
        thumbnailView,
        timeText,
        actionLayout,
        secondGifView,
        actionButton,
        badgeImageView,
        iconView);
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    // Returns the same instance that contentLayout holds.
    return rootView;
  }
}
