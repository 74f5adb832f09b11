// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import java.awt.GraphicsEnvironment;

/** Message dialogs: Swing option panes, or the test answer when there is no screen or one is set. */
public class Messages {
  public static final int OK = 0;
  public static final int YES = 0;
  public static final int NO = 1;
  public static final int CANCEL = 2;

  public static Icon getWarningIcon() {
    return UIManager.getIcon("OptionPane.warningIcon");
  }

  public static Icon getErrorIcon() {
    return UIManager.getIcon("OptionPane.errorIcon");
  }

  public static Icon getInformationIcon() {
    return UIManager.getIcon("OptionPane.informationIcon");
  }

  public static Icon getQuestionIcon() {
    return UIManager.getIcon("OptionPane.questionIcon");
  }

  /** Shows an OK/Cancel question; gives {@link #OK} or {@link #CANCEL}. */
  static int showOkCancel(Project project, String title, String message, Icon icon) {
    TestDialog answer = TestDialogManager.getTestDialog();
    if (answer != TestDialog.DEFAULT || GraphicsEnvironment.isHeadless()) {
      return answer.show(message) == OK ? OK : CANCEL;
    }
    int result = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, icon);
    return result == JOptionPane.OK_OPTION ? OK : CANCEL;
  }

  /** Asks for a line of text; null when cancelled. */
  public static String showInputDialog(Project project, String message, String title, Icon icon) {
    TestDialog answer = TestDialogManager.getTestDialog();
    if (answer != TestDialog.DEFAULT || GraphicsEnvironment.isHeadless()) return null;
    return JOptionPane.showInputDialog(null, message, title, JOptionPane.QUESTION_MESSAGE);
  }

  /** Asks an OK/Cancel question; gives {@link #OK} or {@link #CANCEL}. */
  public static int showOkCancelDialog(Project project, String message, String title, String okText, String cancelText, Icon icon) {
    return showOkCancel(project, title, message, icon);
  }

  public static void showErrorDialog(Project project, String message, String title) {
    TestDialog answer = TestDialogManager.getTestDialog();
    if (answer != TestDialog.DEFAULT || GraphicsEnvironment.isHeadless()) {
      answer.show(message);
      return;
    }
    JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
  }
}
