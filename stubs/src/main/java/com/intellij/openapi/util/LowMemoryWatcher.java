// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Runs registered callbacks when memory runs low (the stand-in host signals it through [onLowMemory]). */
public final class LowMemoryWatcher {
  public enum LowMemoryWatcherType { ALWAYS, ONLY_AFTER_GC }

  private static final List<Runnable> ourCallbacks = new CopyOnWriteArrayList<>();

  private LowMemoryWatcher() {
  }

  public static void register(Runnable runnable, LowMemoryWatcherType type, Disposable parentDisposable) {
    ourCallbacks.add(runnable);
    Disposer.register(parentDisposable, () -> ourCallbacks.remove(runnable));
  }

  /** Tells every registered callback that memory is low. */
  public static void onLowMemory() {
    for (Runnable callback : ourCallbacks) callback.run();
  }
}
