// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.io;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class URLUtil {
  private URLUtil() {
  }

  /** Percent-encodes {@code s} as a URI component (spaces as %20). */
  public static String encodeURIComponent(String s) {
    return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("%21", "!").replace("%27", "'")
      .replace("%28", "(").replace("%29", ")").replace("%7E", "~");
  }

  public static final String FILE_PROTOCOL = "file";

  /** True when the text starts with a URL scheme: "https://…", "file://…". */
  public static boolean containsScheme(String url) {
    return url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*");
  }

  /** Percent-encodes each segment of a path, keeping the slashes. */
  public static String encodePath(String path) {
    String[] segments = path.split("/", -1);
    for (int i = 0; i < segments.length; i++) segments[i] = encodeURIComponent(segments[i]);
    return String.join("/", segments);
  }
}
