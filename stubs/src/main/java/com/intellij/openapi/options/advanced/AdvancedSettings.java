// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.options.advanced;

import com.intellij.ide.host.PluginDescriptors;
import com.intellij.ide.host.Registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Advanced settings: the default of each advancedSetting registered in a plugin.xml, until set. */
public final class AdvancedSettings {
  private static final Map<String, String> VALUES = new ConcurrentHashMap<>();

  public static String getString(String id) {
    return VALUES.computeIfAbsent(id, k -> {
      for (Registration r : PluginDescriptors.getRegistrations()) {
        if (r.getKind().equals("com.intellij.advancedSetting") && k.equals(r.getAttributes().get("id"))) {
          String value = r.getAttributes().get("default");
          if (value != null) return value;
        }
      }
      throw new IllegalArgumentException("No advanced setting " + id);
    });
  }

  public static int getInt(String id) {
    return Integer.parseInt(getString(id).trim());
  }

  public static boolean getBoolean(String id) {
    return Boolean.parseBoolean(getString(id).trim());
  }

  public static void setSetting(String id, Object value) {
    VALUES.put(id, String.valueOf(value));
  }
}
