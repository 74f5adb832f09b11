// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.injected.editor;

import com.intellij.openapi.editor.Document;

/** The document of a language injected into a host document. */
public interface DocumentWindow extends Document {
  Document getDelegate();

  int injectedToHost(int injectedOffset);
}
