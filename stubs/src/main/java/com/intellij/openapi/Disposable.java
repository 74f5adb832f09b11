// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi;

public interface Disposable {
  void dispose();
}
