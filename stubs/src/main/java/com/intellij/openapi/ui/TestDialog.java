// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.ui;

/** The answer a message dialog gives without being shown (tests, a host without a screen). */
public interface TestDialog {
  TestDialog DEFAULT = message -> {
    throw new IllegalStateException("A message dialog was asked without a screen and no test answer is set: " + message);
  };
  TestDialog OK = message -> Messages.OK;
  TestDialog NO = message -> Messages.NO;

  int show(String message);
}
