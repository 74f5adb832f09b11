// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.text;

/** A semantic version major.minor.patch[-preRelease]. */
public final class SemVer implements Comparable<SemVer> {
  private final String raw;
  private final int major, minor, patch;
  private final String preRelease;

  public SemVer(String raw, int major, int minor, int patch, String preRelease) {
    this.raw = raw;
    this.major = major;
    this.minor = minor;
    this.patch = patch;
    this.preRelease = preRelease;
  }

  public static SemVer parseFromText(String text) {
    if (text == null) return null;
    String t = text.trim();
    if (t.startsWith("v")) t = t.substring(1);
    int dash = t.indexOf('-');
    String core = dash >= 0 ? t.substring(0, dash) : t;
    String[] parts = core.split("\\.");
    if (parts.length != 3) return null;
    try {
      return new SemVer(text, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                        dash >= 0 ? t.substring(dash + 1) : null);
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  public int getMajor() { return major; }
  public int getMinor() { return minor; }
  public int getPatch() { return patch; }
  public String getPreRelease() { return preRelease; }
  public String getRawVersion() { return raw; }

  @Override
  public int compareTo(SemVer o) {
    if (major != o.major) return Integer.compare(major, o.major);
    if (minor != o.minor) return Integer.compare(minor, o.minor);
    if (patch != o.patch) return Integer.compare(patch, o.patch);
    if (preRelease == null || o.preRelease == null) return preRelease == null ? (o.preRelease == null ? 0 : 1) : -1;
    // Pre-release tags compare here as whole strings, so "beta.10" sorts before "beta.2". The
    // platform's SemVer compares dot-separated numeric parts as numbers.
    return preRelease.compareTo(o.preRelease);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SemVer && compareTo((SemVer)o) == 0;
  }

  @Override
  public int hashCode() {
    return (major * 31 + minor) * 31 + patch;
  }

  @Override
  public String toString() {
    return major + "." + minor + "." + patch + (preRelease != null ? "-" + preRelease : "");
  }
}
