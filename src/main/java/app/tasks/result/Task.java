/*
 * Abstract handle for an operation's outcome: isComplete and isSuccessful report its state,
 * getResult and getException give the outcome, and success or failure listeners can be added with
 * or without an executor. Each add method returns a Task of the same type, so calls can be
 * chained.
 */
package app.tasks.result;

import java.util.concurrent.Executor;

public abstract class Task<ResultT> {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract ResultT getResult();

    public abstract Exception getException();

    public abstract Task<ResultT> addOnSuccessListener(Executor executor, SuccessListener<? super ResultT> listener);

    public abstract Task<ResultT> addOnSuccessListener(SuccessListener<? super ResultT> listener);

    public abstract Task<ResultT> addOnFailureListener(Executor executor, FailureListener listener);

    public abstract Task<ResultT> addOnFailureListener(FailureListener listener);
}
