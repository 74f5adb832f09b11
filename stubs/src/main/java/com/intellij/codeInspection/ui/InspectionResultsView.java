// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ui;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.UiDataProvider;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import java.awt.BorderLayout;

/** The inspection results panel: a tree of inspection nodes. */
public class InspectionResultsView extends JPanel implements UiDataProvider {
  public static final DataKey<InspectionResultsView> DATA_KEY = DataKey.create("inspectionView");
  private final JTree tree;

  public InspectionResultsView(InspectionTreeNode root) {
    super(new BorderLayout());
    tree = new JTree(root);
    add(new JScrollPane(tree), BorderLayout.CENTER);
  }

  public JTree getTree() {
    return tree;
  }

  @Override
  public void uiDataSnapshot(DataSink sink) {
    sink.set(DATA_KEY, this);
  }
}
