package app.rx;

import disposables.Disposable;
import functions.Consumer2;

import io.reactivex.rxjava3.core.o_2;

import operators.CancelableObservableWrapper;
import plugins.HooksSafe;

public abstract class CancelableObservable<T> extends o_2<T> {

    public abstract void subscribeWithDisposable(Consumer2<? super Disposable> disposableConsumer);

    public abstract void cancel();

    /**
     * Wraps this observable in a {@link CancelableObservableWrapper} and passes it through {@link HooksSafe}.
     *
     * @return the wrapped observable
     */
    public o_2<T> toSafeObservable() {
        return HooksSafe.safeOnObservableSubscribe(new CancelableObservableWrapper<T>(this));
    }
}
