// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ui.actions;

import com.intellij.codeInspection.ui.InspectionResultsView;
import com.intellij.codeInspection.ui.InspectionTreeNode;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.tree.TreePath;

/** The platform's "UsageView.Exclude" / "UsageView.Include": excludes or includes the selected result nodes. */
public class ExcludeNodesAction extends AnAction {
  private final boolean exclude;

  public ExcludeNodesAction(boolean exclude) {
    this.exclude = exclude;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    InspectionResultsView view = e.getData(InspectionResultsView.DATA_KEY);
    TreePath[] paths = view == null ? null : view.getTree().getSelectionPaths();
    if (paths == null) return;
    for (TreePath path : paths) {
      if (path.getLastPathComponent() instanceof InspectionTreeNode node) node.setExcluded(exclude);
    }
    view.getTree().repaint();
  }
}
