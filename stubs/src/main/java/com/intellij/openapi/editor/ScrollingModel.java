// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor;

public interface ScrollingModel {
  void scrollToCaret(ScrollType scrollType);
}
