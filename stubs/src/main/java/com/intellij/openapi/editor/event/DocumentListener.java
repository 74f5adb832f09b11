// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor.event;

import java.util.EventListener;

public interface DocumentListener extends EventListener {

  default void documentChanged(DocumentEvent event) {
  }
}
