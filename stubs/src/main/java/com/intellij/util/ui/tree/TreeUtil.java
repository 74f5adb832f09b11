// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.ui.tree;

import com.intellij.ui.tree.TreeVisitor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public final class TreeUtil {
  private TreeUtil() {
  }

  /** Selects the first path the visitor interrupts at (depth first); completes with it, or null. */
  /** Keyboard actions of trees (expand and collapse all); the stand-in host's Swing tree keeps its own. */
  public static void installActions(JTree tree) {
  }

  public static CompletableFuture<TreePath> promiseSelect(JTree tree, TreeVisitor visitor) {
    TreeModel model = tree.getModel();
    TreePath found = model.getRoot() == null ? null : visit(model, new TreePath(model.getRoot()), visitor);
    if (found != null) {
      tree.setSelectionPath(found);
      tree.scrollPathToVisible(found);
    }
    return CompletableFuture.completedFuture(found);
  }

  private static TreePath visit(TreeModel model, TreePath path, TreeVisitor visitor) {
    TreeVisitor.Action action = visitor.visit(path);
    if (action == TreeVisitor.Action.INTERRUPT) return path;
    if (action == TreeVisitor.Action.SKIP_CHILDREN) return null;
    Object node = path.getLastPathComponent();
    for (int i = 0; i < model.getChildCount(node); i++) {
      TreePath found = visit(model, path.pathByAddingChild(model.getChild(node, i)), visitor);
      if (found != null) return found;
    }
    return null;
  }

  /** The nodes of the subtree of [root], root first. */
  public static NodeIterable<TreeNode> treeNodeTraverser(TreeNode root) {
    List<TreeNode> nodes = new ArrayList<>();
    collect(root, nodes);
    return new NodeIterable<>(nodes);
  }

  private static void collect(TreeNode node, List<TreeNode> out) {
    out.add(node);
    for (TreeNode child : Collections.list(node.children())) collect(child, out);
  }

  /** Tree nodes in walk order. */
  public static final class NodeIterable<T> implements Iterable<T> {
    private final List<T> nodes;

    NodeIterable(List<T> nodes) {
      this.nodes = nodes;
    }

    /** The nodes of class [type]. */
    public <R> NodeIterable<R> filter(Class<R> type) {
      List<R> result = new ArrayList<>();
      for (T node : nodes) if (type.isInstance(node)) result.add(type.cast(node));
      return new NodeIterable<>(result);
    }

    @Override
    public Iterator<T> iterator() {
      return nodes.iterator();
    }
  }
}
