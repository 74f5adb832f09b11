// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.diff;

import com.intellij.openapi.util.Ref;

/** A tree of light nodes walked without building PSI. */
public interface FlyweightCapableTreeStructure<T> {
  T getRoot();

  T getParent(T node);

  /** Puts the children of [parent] into [into]; returns their number. */
  int getChildren(T parent, Ref<T[]> into);

  int getStartOffset(T node);

  int getEndOffset(T node);
}
