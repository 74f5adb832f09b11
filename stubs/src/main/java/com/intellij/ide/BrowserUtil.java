// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide;

import com.intellij.openapi.diagnostic.Logger;

import java.awt.Desktop;
import java.net.URI;

public final class BrowserUtil {
  private static final Logger LOG = Logger.getInstance(BrowserUtil.class);

  private BrowserUtil() {
  }

  /** Opens the URL in the system's browser, or logs it where the desktop has none. */
  public static void browse(String url) {
    try {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(new URI(url));
        return;
      }
    }
    catch (Exception e) {
      LOG.warn("Cannot open " + url, e);
      return;
    }
    LOG.info("No browser to open " + url);
  }
}
