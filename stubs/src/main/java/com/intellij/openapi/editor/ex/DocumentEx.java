// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Document;

public interface DocumentEx extends Document {
  /** Counts edits and explicit increments. */
  int getModificationSequence();
}
