// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.util.messages.Topic;

import java.util.List;

public interface EditorTrackerListener {
  Topic<EditorTrackerListener> TOPIC = new Topic<>("active editors", EditorTrackerListener.class);

  void activeEditorsChanged(List<Editor> activeEditors);
}
