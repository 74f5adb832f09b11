// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ex;

/** One inspection's state in a profile. */
public class ToolsImpl {
  private final String shortName;
  private volatile boolean enabled;

  public ToolsImpl(String shortName, boolean enabled) {
    this.shortName = shortName;
    this.enabled = enabled;
  }

  public String getShortName() {
    return shortName;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
