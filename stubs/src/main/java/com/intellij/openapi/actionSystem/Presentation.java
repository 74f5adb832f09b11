// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;
import java.util.HashMap;
import java.util.Map;

public class Presentation {
  /** A text supplier giving no text. */
  public static final java.util.function.Supplier<String> NULL_STRING = () -> null;

  private String text;
  private String description;
  private Icon icon;
  private boolean enabled = true;
  private boolean visible = true;
  private final Map<Object, Object> clientProperties = new HashMap<>();

  public Presentation() {
  }

  public Presentation(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }

  /**
   * Stores the text exactly as given, while the platform's Presentation reads an underscore or
   * ampersand in it as a mnemonic marker and leaves it out of getText.
   */
  public void setText(String text) {
    this.text = text;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Icon getIcon() {
    return icon;
  }

  public void setIcon(Icon icon) {
    this.icon = icon;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean isEnabledAndVisible() {
    return enabled && visible;
  }

  public void setEnabledAndVisible(boolean value) {
    enabled = value;
    visible = value;
  }

  private boolean hideGroupIfEmpty;

  /** Whether a group is hidden while it has no visible children. */
  public boolean isHideGroupIfEmpty() {
    return hideGroupIfEmpty;
  }

  public void setHideGroupIfEmpty(boolean hideGroupIfEmpty) {
    this.hideGroupIfEmpty = hideGroupIfEmpty;
  }

  public Object getClientProperty(Object key) {
    return clientProperties.get(key);
  }

  public void putClientProperty(Object key, Object value) {
    clientProperties.put(key, value);
  }

  public Presentation clone() {
    Presentation copy = new Presentation(text);
    copy.description = description;
    copy.icon = icon;
    copy.enabled = enabled;
    copy.visible = visible;
    return copy;
  }
}
