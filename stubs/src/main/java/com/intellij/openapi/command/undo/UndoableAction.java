// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.command.undo;

public interface UndoableAction {
  void undo();

  void redo();

  DocumentReference[] getAffectedDocuments();
}
