// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.ui;

/** Holds the answer message dialogs give while no screen shows them. */
public final class TestDialogManager {
  private static volatile TestDialog testDialog = TestDialog.DEFAULT;

  private TestDialogManager() {
  }

  /** Sets the answer; gives the previous one. */
  public static TestDialog setTestDialog(TestDialog dialog) {
    TestDialog old = testDialog;
    testDialog = dialog == null ? TestDialog.DEFAULT : dialog;
    return old;
  }

  public static TestDialog getTestDialog() {
    return testDialog;
  }
}
