// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.*;

/** Disposes children before their parent, each once. */
public final class Disposer {
  private static final Map<Disposable, List<Disposable>> CHILDREN = new IdentityHashMap<>();
  private static final Set<Disposable> DISPOSED = Collections.newSetFromMap(new WeakHashMap<>());

  private Disposer() {
  }

  public static Disposable newDisposable() {
    return newDisposable("newDisposable");
  }

  public static Disposable newDisposable(String debugName) {
    return new Disposable() {
      @Override
      public void dispose() {
      }

      @Override
      public String toString() {
        return debugName;
      }
    };
  }

  public static Disposable newDisposable(Disposable parent) {
    return newDisposable(parent, "newDisposable");
  }

  public static Disposable newDisposable(Disposable parent, String debugName) {
    Disposable d = newDisposable(debugName);
    register(parent, d);
    return d;
  }

  public static synchronized void register(Disposable parent, Disposable child) {
    // This registers a child even under a parent that is disposed already, and that child is then
    // never disposed; the platform throws instead.
    CHILDREN.computeIfAbsent(parent, k -> new ArrayList<>()).add(child);
  }

  /** Registers the child unless the parent is disposed already; false then. */
  public static synchronized boolean tryRegister(Disposable parent, Disposable child) {
    if (DISPOSED.contains(parent)) return false;
    register(parent, child);
    return true;
  }

  public static synchronized boolean isDisposed(Disposable d) {
    return DISPOSED.contains(d);
  }

  public static void dispose(Disposable d) {
    List<Disposable> children;
    synchronized (Disposer.class) {
      if (!DISPOSED.add(d)) return;
      children = CHILDREN.remove(d);
      for (List<Disposable> list : CHILDREN.values()) list.remove(d);
    }
    if (children != null) {
      for (int i = children.size() - 1; i >= 0; i--) dispose(children.get(i));
    }
    d.dispose();
  }
}
