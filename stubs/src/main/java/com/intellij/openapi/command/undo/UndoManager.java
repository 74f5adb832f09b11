// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.util.ArrayDeque;
import java.util.Deque;

/** Keeps the undoable actions performed in a project; undo() undoes the last one. */
@Service(Service.Level.PROJECT)
public final class UndoManager {
  private final Deque<UndoableAction> undoStack = new ArrayDeque<>();

  public UndoManager(Project project) {
  }

  public static UndoManager getInstance(Project project) {
    return project.getService(UndoManager.class);
  }

  public synchronized void undoableActionPerformed(UndoableAction action) {
    undoStack.push(action);
  }

  public void undo() {
    UndoableAction action;
    synchronized (this) {
      action = undoStack.poll();
    }
    if (action != null) action.undo();
  }
}
