/*
 * Callback that receives the exception of an operation that failed.
 */
package app.tasks.result;

public interface FailureListener {
    void onFailure(Exception exception);
}
