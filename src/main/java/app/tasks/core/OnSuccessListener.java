/*
 * Callback that receives the result value of a successful operation.
 */
package app.tasks.core;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult value);
}
