// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight;

import java.text.MessageFormat;
import java.util.Map;

/** The platform's code insight messages: only the keys this project asks for. */
public final class CodeInsightBundle {
  private static final Map<String, String> MESSAGES = Map.of("n.of.m", "{0} of {1}");

  public static String message(String key, Object... params) {
    String pattern = MESSAGES.get(key);
    if (pattern == null) throw new java.util.MissingResourceException("no message " + key, "CodeInsightBundle", key);
    return MessageFormat.format(pattern, params);
  }
}
