// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem;

/** A component that offers data to actions performed in it. */
public interface UiDataProvider {
  void uiDataSnapshot(DataSink sink);
}
