// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.target.value;

import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

/** A value known on the target now and locally once the environment is prepared (e.g. a forwarded port). */
public class DeferredLocalTargetValue<T> implements TargetValue<T> {
  private final AsyncPromise<T> localValue = new AsyncPromise<>();
  private final Promise<T> targetValue;

  public DeferredLocalTargetValue(T targetValue) {
    this.targetValue = Promises.resolvedPromise(targetValue);
  }

  public void resolve(T value) {
    localValue.setResult(value);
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
