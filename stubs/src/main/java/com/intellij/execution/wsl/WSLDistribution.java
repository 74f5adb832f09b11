// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.wsl;

public class WSLDistribution {
  private final String msId;

  public WSLDistribution(String msId) {
    this.msId = msId;
  }

  public String getMsId() {
    return msId;
  }
}
