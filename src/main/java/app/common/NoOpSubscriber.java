package app.common;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * NoOpSubscriber provides an abstract implementation of the observer interface with no-ops
 * for onSubscribe, onNext and onError. This makes it easy to override only the method(s)
 * you are interested in.
 *
 * Usage: new NoOpSubscriber<MyType>() { @Override public void onNext(MyType item) { doSomething(); } }
 */
public abstract class NoOpSubscriber<T> implements Observer<T> {

    /**
     * Errors are silently dropped unless a subclass overrides onError.
     */
    @Override
    public void onSubscribe(Disposable d) {}

    @Override
    public void onNext(T t) {}

    @Override
    public void onError(Throwable e) {}
}
