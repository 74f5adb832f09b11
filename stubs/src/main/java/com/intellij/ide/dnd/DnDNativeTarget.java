// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide.dnd;

/** A target for things dragged from outside the IDE (files from the desktop). */
public interface DnDNativeTarget {
  /** Decides whether a drop is possible; true stops other targets from handling the update. */
  boolean update(DnDEvent event);

  void drop(DnDEvent event);
}
