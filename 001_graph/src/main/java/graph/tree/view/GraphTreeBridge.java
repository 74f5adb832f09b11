package graph.tree.view;

import app.reflect.DataHolder;
import app.reflect.Node;

import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.Transferable;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

/**
 * A tree that shows the hierarchy of a {@link GraphView} and follows its node selection. Selected
 * nodes can be dragged onto a group node, which moves them into its inner graph.
 */
public class GraphTreeBridge extends JTree {
  final GraphTreeModel model;
  private final TreeSelectionSync sync;

  public GraphTreeBridge(GraphView view) {
    super(new GraphTreeModel(view));
    model = (GraphTreeModel) getModel();
    sync = new TreeSelectionSync(this);
    view.addAttacher(new ItemInitializer(this));
    view.addAttacher(graph -> graph.addGraphListener(sync));
    if (!GraphicsEnvironment.isHeadless()) {
      setDragEnabled(true);
    }
    setTransferHandler(new PathTransferHandler());
  }

  static Object selectionSync(GraphTreeBridge bridge) {
    return bridge.sync;
  }

  /** Drops the paths whose nodes left the hierarchy. */
  void flushPaths(Collection paths) {
    paths.removeIf(p -> !model.contains(((TreePath) p).getLastPathComponent()));
  }

  private class PathTransferHandler extends TransferHandler {
    public int getSourceActions(JComponent c) {
      return MOVE;
    }

    protected Transferable createTransferable(JComponent c) {
      TreePath[] paths = getSelectionPaths();
      return paths == null ? null : new TreePathTransferable(paths);
    }

    public boolean canImport(TransferSupport support) {
      return support.isDataFlavorSupported(TreePathTransferable.treePathFlavor);
    }

    /** The target is the drop location, or the selected path when pasted. */
    public boolean importData(TransferSupport support) {
      TreePath target = support.isDrop()
          ? ((JTree.DropLocation) support.getDropLocation()).getPath() : getSelectionPath();
      if (!canImport(support) || target == null) {
        return false;
      }
      Object last = target.getLastPathComponent();
      DataHolder into = last instanceof Node ? model.factory.ownerOf((Node) last) : (DataHolder) last;
      if (into == null) {
        return false;
      }
      try {
        model.moveNodes((TreePath[]) support.getTransferable()
            .getTransferData(TreePathTransferable.treePathFlavor), into);
        return true;
      } catch (Exception e) {
        return false;
      }
    }
  }
}
