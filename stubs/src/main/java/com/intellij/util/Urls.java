// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

import java.net.URI;
import java.net.URISyntaxException;

/** Parses URLs. */
public final class Urls {
  private Urls() {
  }

  /** The URL, or null when the text is none (without a scheme, or malformed). */
  public static Url parse(String url, boolean asLocalIfNoScheme) {
    if (url == null) return null;
    try {
      URI uri = new URI(url.trim());
      if (uri.getScheme() == null) return asLocalIfNoScheme ? new Url("file", null, url) : null;
      return new Url(uri.getScheme(), uri.getRawAuthority(), uri.getRawPath() == null ? "" : uri.getRawPath());
    }
    catch (URISyntaxException e) {
      return null;
    }
  }
}
