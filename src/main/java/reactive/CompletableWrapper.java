/*
 * Exposes any CompletableSource as a Completable by handing each subscriber straight to the
 * source.
 */
package reactive;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;

public final class CompletableWrapper extends Completable {
  final CompletableSource source;

  public CompletableWrapper(CompletableSource source) {
    this.source = source;
  }

  @Override
  protected void subscribeActual(CompletableObserver observer) {
    source.subscribe(observer);
  }
}
