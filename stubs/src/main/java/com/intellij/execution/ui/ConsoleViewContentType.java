// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.ui;

/** How a console shows a piece of text. */
public enum ConsoleViewContentType {
  NORMAL_OUTPUT, ERROR_OUTPUT, SYSTEM_OUTPUT
}
