// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.JComponent;

public class CommonActionsManager {
  private static final CommonActionsManager INSTANCE = new CommonActionsManager();

  public static CommonActionsManager getInstance() {
    return INSTANCE;
  }

  /**
   * The component argument is ignored here, while the platform binds the action's shortcut to it.
   */
  public AnAction createExpandAllAction(TreeExpander expander, JComponent component) {
    return new AnAction("Expand All") {
      @Override
      public void actionPerformed(AnActionEvent e) {
        expander.expandAll();
      }
    };
  }

  public AnAction createCollapseAllAction(TreeExpander expander, JComponent component) {
    return new AnAction("Collapse All") {
      @Override
      public void actionPerformed(AnActionEvent e) {
        expander.collapseAll();
      }
    };
  }
}
