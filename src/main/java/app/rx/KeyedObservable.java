/*
 * Abstract observable base whose key is fixed when it is constructed.
 */
package app.rx;

import io.reactivex.rxjava3.core.o_2;

public abstract class KeyedObservable<K, T> extends o_2<T> {
    final K key;

    protected KeyedObservable(K key) {
        this.key = key;
    }
}
