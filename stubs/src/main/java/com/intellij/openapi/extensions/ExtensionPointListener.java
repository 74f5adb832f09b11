// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.extensions;

public interface ExtensionPointListener<T> {
  default void extensionAdded(T extension, PluginDescriptor pluginDescriptor) {
  }

  default void extensionRemoved(T extension, PluginDescriptor pluginDescriptor) {
  }
}
