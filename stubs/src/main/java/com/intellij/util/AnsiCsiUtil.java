// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

import java.util.regex.Pattern;

/** ANSI control sequences (CSI) in text. */
public final class AnsiCsiUtil {
  private static final Pattern CSI = Pattern.compile("\u001B\\[[0-?]*[ -/]*[@-~]");

  private AnsiCsiUtil() {
  }

  /** The text without its CSI escape sequences (colours, cursor moves). */
  public static String stripAnsi(String text) {
    return text == null ? null : CSI.matcher(text).replaceAll("");
  }
}
