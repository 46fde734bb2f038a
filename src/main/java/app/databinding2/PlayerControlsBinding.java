/*
 * Gives typed access to seventeen views of a call recording row, from its header to the player
 * controls. They sit in final fields that the constructor sets once from views a subclass found.
 * The class declares no variables and leaves rebinding to its subclass.
 */
package app.databinding2;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/call_recording_cell.xml: one call recording row, a header that opens the card
 * and the player controls below it.
 */
public abstract class PlayerControlsBinding extends ViewDataBinding {

  /**
   * nextButton is a TextView while prevButton is an ImageButton, so code that handles both must
   * treat each by its own type.
   */
  @NonNull public final ImageView artworkView;
  @NonNull public final LinearLayout controlsLayout;
  @NonNull public final TextView durationText;
  @NonNull public final TextView elapsedText;
  @NonNull public final ImageView iconView;
  @NonNull public final TextView labelText;
  @NonNull public final TextView nextButton;
  @NonNull public final ImageButton playButton;
  @NonNull public final LinearLayout playerRoot;
  @NonNull public final ImageButton prevButton;
  @NonNull public final ProgressBar progressBar;
  @NonNull public final TextView remainingText;
  @NonNull public final SeekBar seekBar;
  @NonNull public final TextView statusText;
  @NonNull public final TextView subtitleText;
  @NonNull public final TextView timeText;
  @NonNull public final TextView titleText;

  /**
   * The seventeen view parameters follow the alphabetical order of the field names, artworkView
   * through titleText, not the order of the views in the layout, so a subclass must pass each view
   * in its matching position. localFieldCount goes to ViewDataBinding as its count of observable
   * fields.
   */
  protected PlayerControlsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView artworkView, LinearLayout controlsLayout, TextView durationText, TextView elapsedText,
      ImageView iconView, TextView labelText, TextView nextButton, ImageButton playButton,
      LinearLayout playerRoot, ImageButton prevButton, ProgressBar progressBar, TextView remainingText,
      SeekBar seekBar, TextView statusText, TextView subtitleText, TextView timeText, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.artworkView = artworkView;
    this.controlsLayout = controlsLayout;
    this.durationText = durationText;
    this.elapsedText = elapsedText;
    this.iconView = iconView;
    this.labelText = labelText;
    this.nextButton = nextButton;
    this.playButton = playButton;
    this.playerRoot = playerRoot;
    this.prevButton = prevButton;
    this.progressBar = progressBar;
    this.remainingText = remainingText;
    this.seekBar = seekBar;
    this.statusText = statusText;
    this.subtitleText = subtitleText;
    this.timeText = timeText;
    this.titleText = titleText;
  }
}
