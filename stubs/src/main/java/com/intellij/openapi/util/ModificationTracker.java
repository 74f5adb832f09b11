// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util;

@FunctionalInterface
public interface ModificationTracker {
  long getModificationCount();
}
