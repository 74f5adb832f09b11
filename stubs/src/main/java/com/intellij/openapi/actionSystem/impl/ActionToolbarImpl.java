// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Separator;

import java.awt.Dimension;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/** A row (or column) of buttons for the actions of a group. */
public class ActionToolbarImpl extends JPanel implements ActionToolbar {
  private final String place;
  private final ActionGroup group;
  private final boolean horizontal;
  private JComponent target;
  private Dimension minimumButtonSize = new Dimension(24, 24);

  public ActionToolbarImpl(String place, ActionGroup group, boolean horizontal) {
    this.place = place;
    this.group = group;
    this.horizontal = horizontal;
    setLayout(new BoxLayout(this, horizontal ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
    rebuild();
  }

  /**
   * Buttons are built only here, from the group's children at construction and again on
   * setMinimumButtonSize. The platform's toolbar updates its actions over and over and hides the
   * ones that are not visible; this stub never refreshes them and shows every child.
   */
  private void rebuild() {
    removeAll();
    AnActionEvent event = new AnActionEvent(DataManager.getInstance().getDataContext(this), group.getTemplatePresentation().clone(), place, null);
    for (AnAction action : group.getChildren(event)) {
      if (action instanceof Separator) {
        add(new JSeparator(horizontal ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL));
      }
      else {
        add(new ActionButton(action, action.getTemplatePresentation().clone(), place, minimumButtonSize,
                             () -> DataManager.getInstance().getDataContext(target != null ? target : this)));
      }
    }
  }

  @Override
  public JComponent getComponent() {
    return this;
  }

  @Override
  public void setTargetComponent(JComponent component) {
    target = component;
  }

  @Override
  public JComponent getTargetComponent() {
    return target;
  }

  @Override
  public void setMinimumButtonSize(Dimension size) {
    minimumButtonSize = size;
    rebuild();
  }
}
