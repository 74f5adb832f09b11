// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution;

/** A way to run a configuration (run, debug, profile …), known by its id. */
public interface Executor {
  String getId();
}
