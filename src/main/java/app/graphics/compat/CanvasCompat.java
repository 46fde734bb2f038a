/*
 * Wraps Canvas.saveLayerAlpha so that callers need not branch on the platform version themselves.
 */
package app.graphics.compat;

import android.graphics.Canvas;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class CanvasCompat {
  public static int saveLayerAlphaCompat(
      @NonNull Canvas canvas, float left, float top, float right, float bottom, int alpha) {
    // The comparison is strict, so API level 21 itself still takes the flags path. Either branch
    // returns the save count that restoreToCount expects.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
      return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
    } else {
      return canvas.saveLayerAlpha(left, top, right, bottom, alpha, Canvas.ALL_SAVE_FLAG);
    }
  }
}
