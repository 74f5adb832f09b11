// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.wsl;

public class WSLDistribution {
  private final String msId;

  public WSLDistribution(String msId) {
    this.msId = msId;
  }

  /** The Windows UNC path of the Linux path [linuxPath] in this distribution. */
  public String getWindowsPath(String linuxPath) {
    return new WslPath(getMsId(), linuxPath).toWindowsUncPath();
  }

  public String getMsId() {
    return msId;
  }
}
