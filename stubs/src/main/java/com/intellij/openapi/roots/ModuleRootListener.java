// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.util.messages.Topic;

/** Told when the project's roots change. */
public interface ModuleRootListener {
  Topic<ModuleRootListener> TOPIC = new Topic<>("project root changes", ModuleRootListener.class);

  default void beforeRootsChange(ModuleRootEvent event) {
  }

  default void rootsChanged(ModuleRootEvent event) {
  }
}
