/*
 * Binds an already inflated dialog layout with a ConstraintLayout root, exposing a message text, a
 * Lottie animation view and an action button. Only bind exists, so callers must inflate the layout
 * themselves. bind checks the three children in order and then casts the root to build the
 * binding.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;

import res.ViewIds;

public final class LottieDialogBinding implements ViewBinding {

  @NonNull private final ConstraintLayout rootView;

  @NonNull public final TextView messageText;
  @NonNull public final LottieAnimationView animationView;
  @NonNull public final Button actionButton;

  private LottieDialogBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull TextView messageText,
      @NonNull LottieAnimationView animationView,
      @NonNull Button actionButton) {
    this.rootView = rootView;
    this.messageText = messageText;
    this.animationView = animationView;
    this.actionButton = actionButton;
  }

  @NonNull
  public static LottieDialogBinding bind(@NonNull View view) {
    // The first missing child aborts bind with a NullPointerException whose message adds the
    // child's resource name to the fixed prefix.
    final TextView messageText = view.findViewById(ViewIds.messageText);
    if (messageText == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.messageText)));
    }
    final LottieAnimationView animationView = view.findViewById(ViewIds.animationView);
    if (animationView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.animationView)));
    }
    // The button is resolved from the dialogActionButton id, not from the actionButton id used by
    // other bindings here.
    final Button actionButton = view.findViewById(ViewIds.dialogActionButton);
    if (actionButton == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(view.getResources().getResourceName(ViewIds.dialogActionButton)));
    }

    // The root is cast only after all three children are found. A wrong root type therefore
    // surfaces as ClassCastException only for layouts that otherwise match.
    return new LottieDialogBinding((ConstraintLayout) view, messageText, animationView, actionButton);
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
