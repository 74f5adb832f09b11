// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem;

/** Receives the data a component offers for actions. */
public interface DataSink {
  <T> void set(DataKey<T> key, T data);
}
