// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;

/** A text console a process prints to. */
public interface ConsoleView extends ExecutionConsole {
  void print(String text, ConsoleViewContentType contentType);

  void clear();

  void attachToProcess(ProcessHandler processHandler);
}
