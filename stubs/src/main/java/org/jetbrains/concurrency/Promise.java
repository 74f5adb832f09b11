// Stand-in for the host IDE platform: only the members this project calls.
package org.jetbrains.concurrency;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

/** A value that becomes known later, or an error. */
public interface Promise<T> {
  enum State { PENDING, SUCCEEDED, REJECTED }

  State getState();

  default boolean isDone() {
    return getState() != State.PENDING;
  }

  <R> Promise<R> then(Function<? super T, ? extends R> done);

  <R> Promise<R> thenAsync(Function<? super T, Promise<R>> done);

  Promise<T> onSuccess(Consumer<? super T> handler);

  Promise<T> onError(Consumer<? super Throwable> handler);

  /** Waits up to [timeout] for the value; null when it is not there by then; throws the error. */
  /** The value, waiting at most [timeout] milliseconds. */
  default T blockingGet(int timeout) throws java.util.concurrent.ExecutionException, java.util.concurrent.TimeoutException {
    return blockingGet(timeout, TimeUnit.MILLISECONDS);
  }

  T blockingGet(int timeout, TimeUnit unit) throws java.util.concurrent.ExecutionException, java.util.concurrent.TimeoutException;
}
