// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.application;

import java.text.MessageFormat;
import java.util.Map;

/** Messages of the platform's application UI that this project shows. */
public final class ApplicationBundle {
  private static final Map<String, String> MESSAGES = Map.of("label.loading.page.please.wait", "Loading, please wait...",
    "checkbox.font.bold", "Bold", "checkbox.font.italic", "Italic");

  private ApplicationBundle() {
  }

  public static String message(String key, Object... params) {
    String pattern = MESSAGES.get(key);
    if (pattern == null) throw new java.util.MissingResourceException("no message " + key, "ApplicationBundle", key);
    return MessageFormat.format(pattern, params);
  }
}
