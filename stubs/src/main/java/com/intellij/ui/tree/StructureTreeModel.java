// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.tree;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.treeStructure.SimpleNode;
import com.intellij.ui.treeStructure.SimpleTreeStructure;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import java.util.concurrent.CompletableFuture;

/** A Swing tree model built from a tree structure, rebuilt on [invalidateAsync]. */
public class StructureTreeModel<S extends SimpleTreeStructure> extends DefaultTreeModel implements Disposable {
  private final S myStructure;

  public StructureTreeModel(S structure, Disposable parentDisposable) {
    super(null);
    myStructure = structure;
    Disposer.register(parentDisposable, this);
  }

  public S getTreeStructure() {
    return myStructure;
  }

  /** Rebuilds the nodes from the structure on the UI thread. */
  public CompletableFuture<?> invalidateAsync() {
    CompletableFuture<Object> done = new CompletableFuture<>();
    SwingUtilities.invokeLater(() -> {
      setRoot(build((SimpleNode)myStructure.getRootElement()));
      done.complete(null);
    });
    return done;
  }

  private static DefaultMutableTreeNode build(SimpleNode node) {
    DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node.getName());
    for (SimpleNode child : node.getChildren()) treeNode.add(build(child));
    return treeNode;
  }

  @Override
  public void dispose() {
  }
}
