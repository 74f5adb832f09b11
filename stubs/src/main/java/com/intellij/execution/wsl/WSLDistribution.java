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

  /**
   * The Linux path of the Windows path [windowsPath] in this distribution: /mnt/c/x for C:\\x, /x for a UNC path into
   * this distribution; null for another path.
   */
  public String getWslPath(String windowsPath) {
    WslPath wslPath = WslPath.parseWindowsUncPath(windowsPath);
    if (wslPath != null) return wslPath.getDistribution().getMsId().equalsIgnoreCase(msId) ? wslPath.getLinuxPath() : null;
    if (windowsPath.length() >= 2 && Character.isLetter(windowsPath.charAt(0)) && windowsPath.charAt(1) == ':') {
      String rest = windowsPath.substring(2).replace('\\', '/');
      return "/mnt/" + Character.toLowerCase(windowsPath.charAt(0)) + (rest.startsWith("/") ? rest : "/" + rest);
    }
    return null;
  }

  public String getMsId() {
    return msId;
  }
}
