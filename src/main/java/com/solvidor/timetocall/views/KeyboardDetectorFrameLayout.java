package com.solvidor.timetocall.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * This frame layout has a keyboard listener that checks if the keyboard is shown or hidden.
 * In order to use it, just add it on the layout of your activity.
 * In the activity, wherever you want to be notified about keyboard visibility states, implement the KeyboardListener interface
 * and make the activity handle this interface:
 * mKeyboardDetectorFrameLayout.setKeyboardtListener(this);
 * where mKeyboardDetectorFrameLayout is this layout (inflated from the layout XML).
 */
public class KeyboardDetectorFrameLayout extends FrameLayout {
  public interface KeyboardListener {
    /**
     * A notification of the current keyboard visibility state, sent each time the layout is measured.
     *
     * @param isKeyboardShown - true when the keyboard is shown, false if not
     * @param keyboardHeightInPx - keyboard height, in pixels
     */
    void onKeyboardVisibilityChanged(boolean isKeyboardShown, int keyboardHeightInPx);

    /**
     * A notification triggered on touch event on the layout.
     *
     * @param motionEvent - the triggered motion event
     *
     * @return if true, the touch event will be intercepted by this layout.
     *         If false, the touch event will be dispatched to its target.
     */
    boolean shouldInterceptTouch(MotionEvent motionEvent);
  }

  /**
   * Reused on every measure pass, so onMeasure allocates no new Rect.
   */
  private Rect windowVisibleFrame = new Rect();
  private KeyboardListener keyboardListener;

  public KeyboardDetectorFrameLayout(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  /**
   * Gets the action bar height.
   *
   * @param activity - the activity to get its action bar height
   *
   * @return the action bar height, in pixels
   */
  private int getActionBarHeight(Activity activity) {
    // Stays 0 when the activity is not an AppCompatActivity or has no support action bar.
    int actionBarHeight = 0;

    if (activity instanceof AppCompatActivity) {
      ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
      if (actionBar != null) {
        actionBarHeight = actionBar.getHeight();
      }
    }

    return actionBarHeight;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // With a listener set, its answer fully replaces the default interception decision.
    if(keyboardListener != null) {
      return keyboardListener.shouldInterceptTouch(ev);
    }

    return super.onInterceptTouchEvent(ev);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // This method is overridden in order to calculate the keyboard height (if one is shown)
    if (keyboardListener != null) {
      int proposedHeight = View.MeasureSpec.getSize(heightMeasureSpec);
      // Requires the view to be inflated with an Activity context; any other context makes this
      // cast throw ClassCastException.
      Activity activity = (Activity) getContext();
      activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(windowVisibleFrame);

      int actionBarHeight = getActionBarHeight(activity);
      //  Subtract the top to make the view as big as the content - need to subtract the top of
      //  the rectangle. For example, if the status bar is filling most of the screen and the
      //  action bar is only a bit below it (meaning there is a region between the status bar and
      //  the action bar) this region will be counted when calculating the keyboard height, meaning
      //  that the keyboard height will be high and this will result a false shown state.
      int topOfContentWindow = windowVisibleFrame.top;
      int totalWindowHeight  = activity.getWindowManager().getDefaultDisplay().getHeight();
      // Example: display height 1920, visible frame top 72, action bar 168 and proposed height 900
      // give 1920 - 72 - 168 - 900 = 780. That exceeds 384, a fifth of 1920, so the keyboard
      // counts as shown. The result can be zero or negative with no keyboard up, and it is passed
      // on unchanged.
      int keyboardHeight     = totalWindowHeight - topOfContentWindow - actionBarHeight - proposedHeight;

      // Assume that at least a fifth of the window is covered with the keyboard
      keyboardListener.onKeyboardVisibilityChanged((keyboardHeight > (totalWindowHeight / 5)), keyboardHeight);
    }

    // Runs whether or not a listener is set. The listener is called on every measure pass, not
    // only when visibility actually changes.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Sets the keyboard listener to notify to.
   *
   * @param keyboardListener - the listener to notify.
   */
  public void setKeyboardtListener(KeyboardListener keyboardListener) {
    // Passing null stops the notifications and restores default touch interception.
    this.keyboardListener = keyboardListener;
  }
}
