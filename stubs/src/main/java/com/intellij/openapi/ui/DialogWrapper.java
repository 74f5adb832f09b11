// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import java.awt.GraphicsEnvironment;

/**
 * A modal dialog around the panel of {@link #createCenterPanel()}. Without a screen (or with a
 * test answer set in {@link TestDialogManager}) the test answer decides: OK runs {@link #doOKAction()}.
 */
public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;

  protected final Project myProject;
  private final Disposable disposable = Disposer.newDisposable("DialogWrapper");
  private String title = "";
  private JComponent centerPanel;
  private int exitCode = CANCEL_EXIT_CODE;

  protected DialogWrapper(Project project) {
    this(project, true);
  }

  protected DialogWrapper(Project project, boolean canBeParent) {
    myProject = project;
  }

  protected DialogWrapper(boolean canBeParent) {
    this(null, canBeParent);
  }

  protected DialogWrapper(Project project, java.awt.Component parentComponent, boolean canBeParent, IdeModalityType ideModalityType,
                          boolean createSouth, boolean forceSystemDecorations) {
    this(project, canBeParent);
  }

  /** Which windows a modal dialog blocks. */
  public enum IdeModalityType { IDE, PROJECT, MODELESS }

  private final javax.swing.JRootPane rootPane = new javax.swing.JRootPane();
  private boolean undecorated;
  private boolean resizable = true;
  private final javax.swing.Action okAction = new javax.swing.AbstractAction("OK") {
    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
      doOKAction();
    }
  };

  public javax.swing.JRootPane getRootPane() {
    return rootPane;
  }

  protected void setUndecorated(boolean undecorated) {
    this.undecorated = undecorated;
  }

  public boolean isResizable() {
    return resizable;
  }

  public void setResizable(boolean resizable) {
    this.resizable = resizable;
  }

  protected javax.swing.Action getOKAction() {
    return okAction;
  }

  /** The buttons at the bottom. */
  protected javax.swing.Action[] createActions() {
    return new javax.swing.Action[]{okAction};
  }

  protected javax.swing.border.Border createContentPaneBorder() {
    return null;
  }

  protected java.awt.Dimension getInitialSize() {
    return null;
  }

  /** Builds the panel; subclasses call it from their constructor. */
  protected void init() {
    centerPanel = createCenterPanel();
  }

  protected abstract JComponent createCenterPanel();

  public JComponent getContentPanel() {
    return centerPanel;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public Disposable getDisposable() {
    return disposable;
  }

  /** The problem with the entered values, or null when they may be accepted. */
  protected ValidationInfo doValidate() {
    return null;
  }

  /** Checks the entered values now; the stand-in enables OK only while they pass. */
  protected void initValidation() {
    getOKAction().setEnabled(doValidate() == null);
  }

  protected void doOKAction() {
    close(OK_EXIT_CODE);
  }

  public void doCancelAction() {
    close(CANCEL_EXIT_CODE);
  }

  public void close(int exitCode) {
    this.exitCode = exitCode;
    Disposer.dispose(disposable);
  }

  public int getExitCode() {
    return exitCode;
  }

  public boolean isOK() {
    return exitCode == OK_EXIT_CODE;
  }

  public void show() {
    TestDialog answer = TestDialogManager.getTestDialog();
    boolean ok;
    if (answer != TestDialog.DEFAULT || GraphicsEnvironment.isHeadless()) {
      ok = answer.show(title) == Messages.OK;
    }
    else {
      ok = JOptionPane.showConfirmDialog(null, centerPanel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
    }
    if (ok && doValidate() == null) doOKAction();
    else doCancelAction();
  }

  public boolean showAndGet() {
    show();
    return isOK();
  }
}
