// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.util;

import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;

/** Finds a file the plugin ships: on the class path, else under the development folder. */
public final class JSPluginPathManager {
  public static Path getPluginResource(Class<?> context, String relativePath, String developmentPath) {
    URL url = context.getClassLoader().getResource(relativePath);
    if (url != null && "file".equals(url.getProtocol())) {
      try {
        return Path.of(url.toURI());
      }
      catch (URISyntaxException ignored) {
        // fall back to the development folder
      }
    }
    return Path.of(developmentPath, relativePath);
  }
}
