// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

import java.net.URLConnection;

public final class HtmlVisionHelper {
  private HtmlVisionHelper() {
  }

  /** The MIME type of a file with this extension, or "" when it is not known. */
  public static String getMIMEType(String extension) {
    String type = URLConnection.guessContentTypeFromName("file." + extension);
    return type == null ? "" : type;
  }
}
