// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide.plugins;

/** Facts about how the host was started. */
public final class PluginManagerCore {
  private PluginManagerCore() {
  }

  /** Whether the host runs from a source checkout (the `idea.is.running.from.sources` system property). */
  public static boolean isRunningFromSources() {
    return Boolean.getBoolean("idea.is.running.from.sources");
  }
}
