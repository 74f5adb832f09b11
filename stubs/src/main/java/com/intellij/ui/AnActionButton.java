// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.ui.awt.RelativePoint;
import java.awt.Point;
import javax.swing.JButton;

/** A button of a toolbar decorator, running its action when pressed. */
public class AnActionButton extends AnAction {
  private final JButton button;
  private final AnActionButtonRunnable runnable;

  public AnActionButton(JButton button, AnActionButtonRunnable runnable) {
    super(button.getText());
    this.button = button;
    this.runnable = runnable;
  }

  public JButton getComponent() {
    return button;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    runnable.run(this);
  }

  public DataContext getDataContext() {
    return DataManager.getInstance().getDataContext(button);
  }

  /** Just below the button. */
  public RelativePoint getPreferredPopupPoint() {
    return new RelativePoint(button, new Point(0, button.getHeight()));
  }
}
