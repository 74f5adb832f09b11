// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.target.value;

import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

/** A value known locally and on the target, each when it is ready. */
public interface TargetValue<T> {
  Promise<T> getLocalValue();

  Promise<T> getTargetValue();

  static <T> TargetValue<T> create(T localValue, Promise<T> targetValue) {
    Promise<T> local = Promises.resolvedPromise(localValue);
    return new TargetValue<>() {
      @Override
      public Promise<T> getLocalValue() {
        return local;
      }

      @Override
      public Promise<T> getTargetValue() {
        return targetValue;
      }
    };
  }
}
