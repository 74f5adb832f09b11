// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util;

import java.util.Objects;

/** A major.minor.bugfix version. */
public final class Version {
  public final int major;
  public final int minor;
  public final int bugfix;

  public Version(int major, int minor, int bugfix) {
    this.major = major;
    this.minor = minor;
    this.bugfix = bugfix;
  }

  /** The first up to three numbers of [text] ("v18.2.0" gives 18.2.0), or null when it has none. */
  public static Version parseVersion(String text) {
    if (text == null) return null;
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?").matcher(text);
    if (!m.find()) return null;
    return new Version(Integer.parseInt(m.group(1)), m.group(2) == null ? 0 : Integer.parseInt(m.group(2)),
                       m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Version v && v.major == major && v.minor == minor && v.bugfix == bugfix;
  }

  @Override
  public int hashCode() {
    return Objects.hash(major, minor, bugfix);
  }

  @Override
  public String toString() {
    return major + "." + minor + "." + bugfix;
  }
}
