// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.ThrowableRunnable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public final class ReadAction {
  public static <T> NonBlockingReadAction<T> nonBlocking(Callable<? extends T> task) {
    return new NonBlockingReadAction<>(task);
  }

  public static <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
    // The action runs directly, without taking read access, unlike the platform's ReadAction.run,
    // which wraps it in a read action.
    action.run();
  }

  /** Computes [action] in a read action; the stand-in host's read actions are never cancelled by writers. */
  public static <T, E extends Throwable> T computeCancellable(com.intellij.openapi.util.ThrowableComputable<T, E> action) throws E {
    return action.compute();
  }

  public static <T> T compute(Computable<T> computable) {
    return ApplicationManager.getApplication().runReadAction(computable);
  }

  /** A read action run when asked; the stand-in host's read actions never wait for writers. */
  public static final class NonBlockingReadAction<T> {
    private final Callable<? extends T> task;

    private Disposable expireWith;
    private java.util.function.BooleanSupplier expireWhen;
    private List<Object> coalesceKey;
    private Consumer<? super T> uiContinuation;
    /** The latest submission of each coalescing key; an older one still waiting is dropped. */
    private static final Map<List<Object>, Object> LATEST = new ConcurrentHashMap<>();

    NonBlockingReadAction(Callable<? extends T> task) {
      this.task = task;
    }

    /** The stand-in host never indexes in the background, so it is always smart. */
    public NonBlockingReadAction<T> inSmartMode(Project project) {
      return this;
    }

    /** The task is dropped once [condition] holds. */
    public NonBlockingReadAction<T> expireWhen(java.util.function.BooleanSupplier condition) {
      expireWhen = condition;
      return this;
    }

    public NonBlockingReadAction<T> expireWith(Disposable parentDisposable) {
      expireWith = parentDisposable;
      return this;
    }

    public NonBlockingReadAction<T> coalesceBy(Object... equality) {
      coalesceKey = Arrays.asList(equality);
      return this;
    }

    public NonBlockingReadAction<T> finishOnUiThread(ModalityState modality, Consumer<? super T> uiThreadAction) {
      // The modality is ignored here, while the platform runs the continuation in that modality.
      uiContinuation = uiThreadAction;
      return this;
    }

    private boolean isExpired(Object token) {
      // Expiry is checked only before the task and before the continuation. The platform also
      // cancels a task that expires while it is still running.
      return expireWith != null && Disposer.isDisposed(expireWith) || expireWhen != null && expireWhen.getAsBoolean() || coalesceKey != null && LATEST.get(coalesceKey) != token;
    }

    /** Runs the task on the executor, then the continuation on the event thread, unless expired or superseded. */
    public SubmittedPromise<T> submit(Executor executor) {
      Object token = new Object();
      if (coalesceKey != null) LATEST.put(coalesceKey, token);
      SubmittedPromise<T> result = new SubmittedPromise<>();
      executor.execute(() -> {
        try {
          if (isExpired(token)) {
            result.cancel(false);
            return;
          }
          T value = executeSynchronously();
          ApplicationManager.getApplication().invokeLater(() -> {
            try {
              if (isExpired(token)) {
                result.cancel(false);
                return;
              }
              if (coalesceKey != null) LATEST.remove(coalesceKey, token);
              if (uiContinuation != null) uiContinuation.accept(value);
              result.complete(value);
            }
            catch (Throwable t) {
              result.completeExceptionally(t);
            }
          });
        }
        catch (Throwable t) {
          result.completeExceptionally(t);
        }
      });
      return result;
    }

    public T executeSynchronously() {
      return ApplicationManager.getApplication().runReadAction((Computable<T>)() -> {
        try {
          return task.call();
        }
        catch (RuntimeException e) {
          throw e;
        }
        catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
    }
  }

  /** The result of a submitted read action, as a future and as a promise. */
  public static final class SubmittedPromise<T> extends CompletableFuture<T> implements org.jetbrains.concurrency.Promise<T> {
    private final org.jetbrains.concurrency.AsyncPromise<T> promise = new org.jetbrains.concurrency.AsyncPromise<>();

    SubmittedPromise() {
      whenComplete((value, error) -> {
        if (error != null) promise.setError(error);
        else promise.setResult(value);
      });
    }

    @Override
    public State getState() {
      return promise.getState();
    }

    @Override
    public <R> org.jetbrains.concurrency.Promise<R> then(java.util.function.Function<? super T, ? extends R> done) {
      return promise.then(done);
    }

    @Override
    public <R> org.jetbrains.concurrency.Promise<R> thenAsync(java.util.function.Function<? super T, org.jetbrains.concurrency.Promise<R>> done) {
      return promise.thenAsync(done);
    }

    @Override
    public org.jetbrains.concurrency.Promise<T> onSuccess(Consumer<? super T> handler) {
      return promise.onSuccess(handler);
    }

    @Override
    public org.jetbrains.concurrency.Promise<T> onError(Consumer<? super Throwable> handler) {
      return promise.onError(handler);
    }

    @Override
    public T blockingGet(int timeout, java.util.concurrent.TimeUnit unit)
      throws java.util.concurrent.ExecutionException, java.util.concurrent.TimeoutException {
      return promise.blockingGet(timeout, unit);
    }
  }
}
