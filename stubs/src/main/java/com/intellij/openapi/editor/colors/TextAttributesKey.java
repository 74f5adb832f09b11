// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor.colors;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The name of a text style of the colour scheme, optionally falling back to another. */
public final class TextAttributesKey {
  private static final Map<String, TextAttributesKey> KEYS = new ConcurrentHashMap<>();
  private final String externalName;
  private final TextAttributesKey fallbackAttributeKey;

  private TextAttributesKey(String externalName, TextAttributesKey fallbackAttributeKey) {
    this.externalName = externalName;
    this.fallbackAttributeKey = fallbackAttributeKey;
  }

  public static TextAttributesKey createTextAttributesKey(String externalName) {
    return KEYS.computeIfAbsent(externalName, name -> new TextAttributesKey(name, null));
  }

  public static TextAttributesKey createTextAttributesKey(String externalName, TextAttributesKey fallbackAttributeKey) {
    return KEYS.computeIfAbsent(externalName, name -> new TextAttributesKey(name, fallbackAttributeKey));
  }

  public String getExternalName() {
    return externalName;
  }

  public TextAttributesKey getFallbackAttributeKey() {
    return fallbackAttributeKey;
  }

  @Override
  public String toString() {
    return externalName;
  }
}
