// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.editor.Document;

/** An undoable action that touched the given documents. */
public abstract class BasicUndoableAction implements UndoableAction {
  private final DocumentReference[] affected;

  protected BasicUndoableAction(Document... documents) {
    affected = new DocumentReference[documents.length];
    for (int i = 0; i < documents.length; i++) affected[i] = new DocumentReference(documents[i]);
  }

  @Override
  public DocumentReference[] getAffectedDocuments() {
    return affected;
  }
}
