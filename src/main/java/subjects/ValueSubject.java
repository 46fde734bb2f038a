package subjects;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.Subject;

/**
 * A subject that keeps its latest value: a late subscriber first receives the last value sent (or the
 * completion or error that ended it), then what follows.
 */
public final class ValueSubject<T> extends Subject<T> {
    private final BehaviorSubject<T> values = BehaviorSubject.create();

    private ValueSubject() {
    }

    public static <T> ValueSubject<T> create() {
        return new ValueSubject<>();
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        values.subscribe(observer);
    }

    @Override
    public void onSubscribe(Disposable d) {
        values.onSubscribe(d);
    }

    @Override
    public void onNext(T t) {
        values.onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        values.onError(e);
    }

    @Override
    public void onComplete() {
        values.onComplete();
    }

    @Override
    public boolean hasObservers() {
        return values.hasObservers();
    }

    @Override
    public boolean hasThrowable() {
        return values.hasThrowable();
    }

    @Override
    public boolean hasComplete() {
        return values.hasComplete();
    }

    @Override
    public Throwable getThrowable() {
        return values.getThrowable();
    }
}
