package app.tasks.core;

import androidx.annotation.NonNull;

/**
 * Callback interface for listeners which are notified of task failures.
 */
public interface OnFailureListener {

  /**
   * Receives the failure cause, which is annotated as never null.
   */
  void onFailure(@NonNull Exception e);
}
