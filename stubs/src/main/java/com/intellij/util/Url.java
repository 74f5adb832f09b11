// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

/** A parsed URL: scheme, authority and path. */
public final class Url {
  private final String scheme;
  private final String authority;
  private final String path;

  Url(String scheme, String authority, String path) {
    this.scheme = scheme;
    this.authority = authority;
    this.path = path;
  }

  public String getScheme() {
    return scheme;
  }

  public String getAuthority() {
    return authority;
  }

  public String getPath() {
    return path;
  }

  @Override
  public String toString() {
    return scheme + "://" + (authority == null ? "" : authority) + path;
  }
}
