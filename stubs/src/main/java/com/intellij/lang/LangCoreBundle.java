// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.lang;

import java.text.MessageFormat;
import java.util.Map;

/** The host's core language messages used by this project. */
public final class LangCoreBundle {
  private static final Map<String, String> MESSAGES = Map.of(
    "progress.message.failed.to.resolve.0.1", "Failed to resolve {0}: {1}"
  );

  private LangCoreBundle() {
  }

  public static String message(String key, Object... params) {
    String pattern = MESSAGES.get(key);
    return pattern == null ? key : MessageFormat.format(pattern, params);
  }
}
