// Stand-in for the host IDE platform: only the members this project calls.
package org.jetbrains.concurrency;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

/** A promise set by hand: [setResult], [setError] or [cancel]. */
public class AsyncPromise<T> implements Promise<T> {
  private final CompletableFuture<T> future;

  public AsyncPromise() {
    this(new CompletableFuture<>());
  }

  private AsyncPromise(CompletableFuture<T> future) {
    this.future = future;
  }

  public void setResult(T result) {
    future.complete(result);
  }

  public boolean setError(Throwable error) {
    return future.completeExceptionally(error);
  }

  public boolean setError(String error) {
    return setError(new RuntimeException(error));
  }

  public boolean cancel() {
    return future.cancel(false);
  }

  /**
   * Returns at once: null while the promise is pending, and getNow throws once it was rejected or
   * cancelled. The platform's AsyncPromise is a Future, whose get() waits for the result instead.
   */
  public T get() {
    return future.getNow(null);
  }

  @Override
  public State getState() {
    if (!future.isDone()) return State.PENDING;
    return future.isCompletedExceptionally() ? State.REJECTED : State.SUCCEEDED;
  }

  @Override
  public <R> Promise<R> then(Function<? super T, ? extends R> done) {
    return new AsyncPromise<>(future.thenApply(done));
  }

  @Override
  public <R> Promise<R> thenAsync(Function<? super T, Promise<R>> done) {
    AsyncPromise<R> result = new AsyncPromise<>();
    future.whenComplete((value, error) -> {
      if (error != null) result.setError(unwrap(error));
      else done.apply(value).onSuccess(result::setResult).onError(result::setError);
    });
    return result;
  }

  @Override
  public Promise<T> onSuccess(Consumer<? super T> handler) {
    future.thenAccept(handler);
    return this;
  }

  @Override
  public Promise<T> onError(Consumer<? super Throwable> handler) {
    future.whenComplete((value, error) -> {
      if (error != null) handler.accept(unwrap(error));
    });
    return this;
  }

  @Override
  public T blockingGet(int timeout, TimeUnit unit) throws ExecutionException, TimeoutException {
    try {
      return future.get(timeout, unit);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new CancellationException("interrupted");
    }
  }

  private static Throwable unwrap(Throwable error) {
    return error instanceof CompletionException && error.getCause() != null ? error.getCause() : error;
  }
}
