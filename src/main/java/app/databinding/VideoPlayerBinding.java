/*
 * Binds a video result layout on a ConstraintLayout root and exposes a GIF view, a
 * GPHVideoPlayerView, texts, images and an action row. inflate inflates the layout and hands the
 * root to bind. bind casts the root first, resolves eleven children in a fixed order, throws on
 * the first missing one, and builds the binding. Its shape matches GifSearchBinding, with the
 * video player taking the place of the second GIF view.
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

import com.giphy.sdk.ui.views.GPHVideoPlayerView;
import com.giphy.sdk.ui.views.GifView;

import res.LayoutIds;
import res.ViewIds;

public final class VideoPlayerBinding implements ViewBinding {

  @NonNull private final ConstraintLayout rootView;

  /**
   * Holds the same instance as rootView, because bind passes the root for both.
   */
  @NonNull public final ConstraintLayout contentLayout;
  @NonNull public final GifView gifView;
  @NonNull public final GPHVideoPlayerView videoPlayerView;
  @NonNull public final TextView titleText;
  @NonNull public final TextView subtitleText;
  @NonNull public final LinearLayout infoLayout;
  @NonNull public final ImageView thumbnailView;
  @NonNull public final TextView timeText;
  @NonNull public final ConstraintLayout actionLayout;
  @NonNull public final Button actionButton;
  @NonNull public final ImageView iconView;

  /**
   * Arguments are positional. videoPlayerView comes after actionButton here, even though it is
   * declared near the top of the fields. The call in bind must follow this parameter order,
   * because same-typed ImageViews and TextViews would otherwise swap silently.
   */
  private VideoPlayerBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout,
      @NonNull GifView gifView,
      @NonNull TextView titleText,
      @NonNull TextView subtitleText,
      @NonNull LinearLayout infoLayout,
      @NonNull ImageView thumbnailView,
      @NonNull TextView timeText,
      @NonNull ConstraintLayout actionLayout,
      @NonNull Button actionButton,
      @NonNull GPHVideoPlayerView videoPlayerView,
      @NonNull ImageView linkImageView,
      @NonNull ImageView iconView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.gifView = gifView;
    this.videoPlayerView = videoPlayerView;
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
  public static VideoPlayerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params while the new view stays detached. It is added only
    // when attachToParent is true, which needs a non-null parent.
    final View root = inflater.inflate(LayoutIds.videoPlayer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoPlayerBinding bind(@NonNull View view) {
    // The cast runs before any lookup, so a root of another type fails with ClassCastException
    // before missing children are checked.
    final ConstraintLayout root = (ConstraintLayout) view;

    // The lookups share ids with GifSearchBinding, so the two layouts use the same id names for
    // their common views.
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
    final Button actionButton = view.findViewById(ViewIds.actionButton);
    if (actionButton == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.actionButton)));
    }
    // If videoPlayerView resolves to a view that is not a GPHVideoPlayerView, the implicit cast in
    // this assignment throws ClassCastException rather than the NullPointerException below.
    final GPHVideoPlayerView videoPlayerView = view.findViewById(ViewIds.videoPlayerView);
    if (videoPlayerView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.videoPlayerView)));
    }
    // linkImageView is resolved from the badgeImageView id.
    final ImageView linkImageView = view.findViewById(ViewIds.badgeImageView);
    if (linkImageView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.badgeImageView)));
    }
    final ImageView iconView = view.findViewById(ViewIds.iconView);
    if (iconView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.iconView)));
    }

    // root fills both the root and contentLayout slots, and videoPlayerView goes eleventh, right
    // after actionButton.
    return new VideoPlayerBinding(
        root,
        root,
        gifView,
        titleText,
        subtitleText,
        infoLayout,
        thumbnailView,
        timeText,
        actionLayout,
        actionButton,
        videoPlayerView,
        linkImageView,
        iconView);
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout root, the same object exposed as contentLayout.
    return rootView;
  }
}
