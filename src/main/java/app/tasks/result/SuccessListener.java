/*
 * Callback that receives the typed result when an operation succeeds.
 */
package app.tasks.result;

public interface SuccessListener<ResultT> {
  void onSuccess(ResultT result);
}
