// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.target.value;

import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

/** A value known locally now and on the target once the environment is prepared. */
public class DeferredTargetValue<T> implements TargetValue<T> {
  private final Promise<T> localValue;
  private final AsyncPromise<T> targetValue = new AsyncPromise<>();

  public DeferredTargetValue(T localValue) {
    this.localValue = Promises.resolvedPromise(localValue);
  }

  public void resolve(T value) {
    targetValue.setResult(value);
  }

  public void resolveFailure(Throwable t) {
    targetValue.setError(t);
  }

  /** The preparation stopped: the target value will never come. */
  public void stopProceeding() {
    targetValue.cancel();
  }

  @Override
  public Promise<T> getLocalValue() {
    return localValue;
  }

  @Override
  public Promise<T> getTargetValue() {
    return targetValue;
  }
}
