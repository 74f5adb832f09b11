// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor;

/** A caret of an editor. */
public interface Caret {
  void moveToOffset(int offset);

  int getOffset();
}
