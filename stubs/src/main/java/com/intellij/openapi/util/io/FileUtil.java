// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util.io;

import java.util.ArrayDeque;
import java.util.Deque;

public final class FileUtil {
  /** Resolves "." and ".." and drops doubled slashes; null when ".." climbs above the root. */
  /** Reads the stream as UTF-8 text and closes it. */
  public static String loadTextAndClose(java.io.InputStream stream) throws java.io.IOException {
    try (stream) {
      return new String(stream.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }
  }

  public static String toCanonicalPath(String path) {
    if (path == null) return null;
    boolean absolute = path.startsWith("/");
    Deque<String> parts = new ArrayDeque<>();
    String prefix = "";
    String[] segments = path.split("/");
    for (int i = 0; i < segments.length; i++) {
      String part = segments[i];
      if (i == 0 && part.endsWith(":")) {
        prefix = part;
        absolute = true;
        continue;
      }
      if (part.isEmpty() || part.equals(".")) continue;
      if (part.equals("..")) {
        if (parts.isEmpty()) return null;
        parts.removeLast();
      }
      else parts.addLast(part);
    }
    return prefix + (absolute ? "/" : "") + String.join("/", parts);
  }

  public static String toSystemDependentName(String path) {
    return path.replace('/', java.io.File.separatorChar).replace('\\', java.io.File.separatorChar);
  }

  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }
}
