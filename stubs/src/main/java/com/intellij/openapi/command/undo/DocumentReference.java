// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.editor.Document;

/** Refers to a document an undoable action touched. */
public final class DocumentReference {
  private final Document document;

  public DocumentReference(Document document) {
    this.document = document;
  }

  public Document getDocument() {
    return document;
  }
}
