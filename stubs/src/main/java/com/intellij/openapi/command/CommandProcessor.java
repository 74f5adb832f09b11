// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;

/** Runs commands (undoable units of work); the stand-in host runs them at once. */
public class CommandProcessor {
  private static final CommandProcessor INSTANCE = new CommandProcessor();

  public static CommandProcessor getInstance() {
    return INSTANCE;
  }

  public void executeCommand(Project project, Runnable runnable, String name, Object groupId) {
    runnable.run();
  }

  public void runUndoTransparentAction(Runnable action) {
    action.run();
  }
}
