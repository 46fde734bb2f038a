/*
 * Callback that receives a finished com.google.android.gms.tasks.Task of the given result type.
 */
package app.tasks.core;

import androidx.annotation.NonNull;

public interface OnCompleteListener<TResult> {

    void onComplete(@NonNull com.google.android.gms.tasks.Task<TResult> task);
}
