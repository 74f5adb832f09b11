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
public class InspectionResultsView extends JPanel implements UiDataProvider, com.intellij.openapi.Disposable {
  public static final DataKey<InspectionResultsView> DATA_KEY = DataKey.create("inspectionView");
  private final InspectionTree tree;
  private final InspectionRVContentProvider provider;

  public InspectionResultsView(InspectionTreeNode root) {
    this(root, null);
  }

  public InspectionResultsView(InspectionTreeNode root, com.intellij.codeInspection.ex.GlobalInspectionContextImpl context) {
    super(new BorderLayout());
    tree = new InspectionTree(root);
    provider = context == null ? null : new InspectionRVContentProvider(context);
    add(new JScrollPane(tree), BorderLayout.CENTER);
    if (context != null) tree.addTreeSelectionListener(e -> showToolbar(context));
  }

  /** Shows below the tree the custom toolbar of the inspection whose results are selected. */
  private void showToolbar(com.intellij.codeInspection.ex.GlobalInspectionContextImpl context) {
    BorderLayout layout = (BorderLayout)getLayout();
    if (layout.getLayoutComponent(BorderLayout.SOUTH) != null) remove(layout.getLayoutComponent(BorderLayout.SOUTH));
    javax.swing.tree.TreePath path = tree.getSelectionPath();
    Object node = path == null ? null : java.util.Arrays.stream(path.getPath()).filter(InspectionNode.class::isInstance).findFirst().orElse(null);
    if (node != null && context.getPresentation(((InspectionNode)node).getToolWrapper()) instanceof DefaultInspectionToolPresentation p) {
      javax.swing.JComponent toolbar = p.getCustomToolbar(this);
      if (toolbar != null) add(toolbar, BorderLayout.SOUTH);
    }
    revalidate();
  }

  public InspectionTree getTree() {
    return tree;
  }

  /** The quick fixes of the view's selection; null for a view without an inspection run. */
  public InspectionRVContentProvider getProvider() {
    return provider;
  }

  @Override
  public void uiDataSnapshot(DataSink sink) {
    sink.set(DATA_KEY, this);
  }

  @Override
  public void dispose() {
  }
}
