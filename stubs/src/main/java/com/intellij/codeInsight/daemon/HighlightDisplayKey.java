// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.daemon;

import com.intellij.ide.host.PluginDescriptors;
import com.intellij.ide.host.Registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The key of a registered inspection's highlighting settings, named by its short name. */
public final class HighlightDisplayKey {
  private static final Map<String, HighlightDisplayKey> KEYS = new ConcurrentHashMap<>();
  private final String shortName;

  private HighlightDisplayKey(String shortName) {
    this.shortName = shortName;
  }

  /** The key of the inspection [shortName]; null when no plug-in registers it. */
  public static HighlightDisplayKey find(String shortName) {
    if (registration(shortName) == null) return null;
    return KEYS.computeIfAbsent(shortName, HighlightDisplayKey::new);
  }

  /** The plugin.xml entry of the local or global inspection [shortName]; null when there is none. */
  public static Registration registration(String shortName) {
    for (Registration r : PluginDescriptors.INSTANCE.getRegistrations()) {
      if (("com.intellij.localInspection".equals(r.getKind()) || "com.intellij.globalInspection".equals(r.getKind()))
          && shortName.equals(r.getAttributes().get("shortName"))) {
        return r;
      }
    }
    return null;
  }

  public String getShortName() {
    return shortName;
  }

  @Override
  public String toString() {
    return shortName;
  }
}
