// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util.registry;

public final class RegistryValue {
  private final String key;
  private volatile String value;

  RegistryValue(String key, String value) {
    this.key = key;
    this.value = value;
  }

  public String getKey() {
    return key;
  }

  public String asString() {
    return value;
  }

  public boolean asBoolean() {
    return Boolean.parseBoolean(value.trim());
  }

  public int asInteger() {
    return Integer.parseInt(value.trim());
  }

  /**
   * This stub only stores the text; the platform also notifies registry listeners of the change.
   */
  public void setValue(String value) {
    this.value = value;
  }

  public void setValue(boolean value) {
    this.value = Boolean.toString(value);
  }
}
