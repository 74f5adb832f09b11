// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util.registry;

import com.intellij.ide.host.PluginDescriptors;
import com.intellij.ide.host.Registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Registry values: the defaultValue of each registryKey registered in a plugin.xml, until set. */
public final class Registry {
  private static final Map<String, RegistryValue> VALUES = new ConcurrentHashMap<>();

  public static RegistryValue get(String key) {
    return VALUES.computeIfAbsent(key, k -> {
      String value = System.getProperty(k);
      if (value == null) {
        for (Registration r : PluginDescriptors.getRegistrations()) {
          if (r.getKind().equals("com.intellij.registryKey") && k.equals(r.getAttributes().get("key"))) {
            value = r.getAttributes().get("defaultValue");
          }
        }
      }
      return new RegistryValue(k, value == null ? "" : value);
    });
  }

  public static boolean is(String key) {
    return get(key).asBoolean();
  }

  /** The value of [key]; [defaultValue] when it is registered nowhere and not set. */
  public static boolean is(String key, boolean defaultValue) {
    String value = get(key).asString();
    return value == null || value.isEmpty() ? defaultValue : Boolean.parseBoolean(value);
  }

  public static String stringValue(String key) {
    return get(key).asString();
  }

  public static int intValue(String key) {
    return get(key).asInteger();
  }
}
