package subjects;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.Subject;

/**
 * A subject that keeps its latest value (or its end) for late subscribers.
 */
public final class ValueSubject<T> extends Subject<T> {

    private final BehaviorSubject<T> inner = BehaviorSubject.create();

    private ValueSubject() {
    }

    public static <T> ValueSubject<T> create() {
        return new ValueSubject<>();
    }

    @Override
    public boolean hasObservers() { return inner.hasObservers(); }

    @Override
    public boolean hasThrowable() { return inner.hasThrowable(); }

    @Override
    public boolean hasComplete() { return inner.hasComplete(); }

    @Override
    public Throwable getThrowable() { return inner.getThrowable(); }

    @Override
    protected void subscribeActual(@NonNull Observer<? super T> observer) { inner.subscribe(observer); }

    @Override
    public void onSubscribe(@NonNull Disposable d) { inner.onSubscribe(d); }

    @Override
    public void onNext(@NonNull T t) { inner.onNext(t); }

    @Override
    public void onError(@NonNull Throwable e) { inner.onError(e); }

    @Override
    public void onComplete() { inner.onComplete(); }
}
