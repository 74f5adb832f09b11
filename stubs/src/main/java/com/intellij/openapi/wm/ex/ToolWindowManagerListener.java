// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.wm.ToolWindow;
import com.intellij.util.messages.Topic;

import java.util.EventListener;

/** Hears tool windows being shown (registered under {@code projectListeners}). */
public interface ToolWindowManagerListener extends EventListener {
  @Topic.ProjectLevel
  Topic<ToolWindowManagerListener> TOPIC = new Topic<>("tool window events", ToolWindowManagerListener.class);

  default void toolWindowShown(ToolWindow toolWindow) {
  }
}
