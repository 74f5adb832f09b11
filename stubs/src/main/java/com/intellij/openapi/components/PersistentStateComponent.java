// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.components;

/** A component whose state the host saves and loads. */
public interface PersistentStateComponent<T> {
  T getState();

  void loadState(T state);
}
