// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.wsl;

/** A path inside a WSL distribution, as Windows names it: \\wsl$\DISTRO\path or \\wsl.localhost\DISTRO\path. */
public final class WslPath {
  private static final String[] PREFIXES = {"\\\\wsl$\\", "\\\\wsl.localhost\\", "//wsl$/", "//wsl.localhost/"};
  private final String distributionId;
  private final String linuxPath;

  public WslPath(String distributionId, String linuxPath) {
    this.distributionId = distributionId;
    this.linuxPath = linuxPath;
  }

  public static WslPath parseWindowsUncPath(String windowsUncPath) {
    for (String prefix : PREFIXES) {
      if (windowsUncPath.regionMatches(true, 0, prefix, 0, prefix.length())) {
        String rest = windowsUncPath.substring(prefix.length()).replace('\\', '/');
        int slash = rest.indexOf('/');
        if (slash <= 0) return slash == 0 ? null : new WslPath(rest, "/");
        return new WslPath(rest.substring(0, slash), rest.substring(slash));
      }
    }
    return null;
  }

  /** The distribution whose UNC path [windowsUncPath] is; null for other paths. */
  public static WSLDistribution getDistributionByWindowsUncPath(String windowsUncPath) {
    WslPath path = parseWindowsUncPath(windowsUncPath);
    return path == null ? null : path.getDistribution();
  }

  public static boolean isWslUncPath(String path) {
    return parseWindowsUncPath(path) != null;
  }

  public String getLinuxPath() {
    return linuxPath;
  }

  public WSLDistribution getDistribution() {
    return new WSLDistribution(distributionId);
  }

  public String toWindowsUncPath() {
    return "\\\\wsl.localhost\\" + distributionId + linuxPath.replace('/', '\\');
  }
}
