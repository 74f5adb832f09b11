// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

/** What a toolbar decorator's button does when pressed. */
@FunctionalInterface
public interface AnActionButtonRunnable {
  void run(AnActionButton button);
}
