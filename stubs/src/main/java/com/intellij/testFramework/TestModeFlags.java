// Stand-in for the host IDE platform's test framework: only the members this project calls.
package com.intellij.testFramework;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Flags tests set for the code under test, each until its disposable is disposed. */
public final class TestModeFlags {
  private static final Map<Key<?>, Object> FLAGS = new ConcurrentHashMap<>();

  private TestModeFlags() {
  }

  public static <T> void set(Key<T> key, T value, Disposable disposable) {
    FLAGS.put(key, value);
    Disposer.register(disposable, () -> FLAGS.remove(key));
  }

  @SuppressWarnings("unchecked")
  public static <T> T get(Key<T> key) {
    return (T)FLAGS.get(key);
  }

  /** Whether the boolean flag [key] is set to true. */
  public static boolean is(Key<Boolean> key) {
    return Boolean.TRUE.equals(FLAGS.get(key));
  }
}
