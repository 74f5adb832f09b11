// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor.event;

import java.util.EventListener;

public interface EditorMouseMotionListener extends EventListener {
  default void mouseMoved(EditorMouseEvent event) {
  }

}
