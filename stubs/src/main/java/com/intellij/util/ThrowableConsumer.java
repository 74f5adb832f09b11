// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

@FunctionalInterface
public interface ThrowableConsumer<T, E extends Throwable> {
  void consume(T t) throws E;
}
