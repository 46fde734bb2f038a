/*
 * Lets a CompletableSource be subscribed to as an o_2 by wrapping each v_2 observer in
 * CompletableConversion.ObserverAdapter before passing it on.
 */
package reactive;

import operators.CompletableConversion;

import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.o_2;
import io.reactivex.rxjava3.core.v_2;

public final class SingleWrapper<T> extends o_2<T> {
  final CompletableSource source;

  public SingleWrapper(CompletableSource source) {
    this.source = source;
  }

  @Override
  protected void subscribeActual(v_2<? super T> observer) {
    source.subscribe(new CompletableConversion.ObserverAdapter<>(observer));
  }
}
