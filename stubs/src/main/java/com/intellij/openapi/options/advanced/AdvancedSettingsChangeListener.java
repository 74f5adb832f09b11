// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.options.advanced;

import com.intellij.util.messages.Topic;

/** Told when an advanced setting changes. */
@FunctionalInterface
public interface AdvancedSettingsChangeListener {
  Topic<AdvancedSettingsChangeListener> TOPIC = new Topic<>("advanced settings", AdvancedSettingsChangeListener.class);

  void advancedSettingChanged(String id, Object oldValue, Object newValue);
}
