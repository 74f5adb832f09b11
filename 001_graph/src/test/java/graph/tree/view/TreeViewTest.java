/*
 * Exercises the Swing tree layer over a GraphView hierarchy: how view events reach tree listeners,
 * batched or not, how selection and drag-and-drop pass between graph and tree, and how group nodes
 * switch realizers, answer double clicks and update edge labels. Each test starts from a fresh
 * view and log, since JUnit makes a new instance per test.
 */
package graph.tree.view;

import static org.junit.jupiter.api.Assertions.*;

import app.reflect.DataHolder;
import app.reflect.Node;
import app.reflect.NodeEvent;
import graph.layout.LabelPlacement;
import graph.view.ClickEvent;
import graph.view.Edge;
import graph.view.EditorActions;
import graph.view.GraphBase;
import graph.view.GraphRenderer;
import graph.view.GraphSelectionModel;
import graph.view.GroupRealizer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.TransferHandler;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

class TreeViewTest {
  private final GraphView view = new GraphView();
  private final GraphSelectionModel root = view.root();
  private final List<String> log = new ArrayList<>();

  /** Records tree model events as "kind path indices". */
  private void record(javax.swing.tree.TreeModel model) {
    model.addTreeModelListener(new TreeModelListener() {
      private void add(String kind, TreeModelEvent e) {
        // Entries read like "inserted 2 [0]": the event kind, the length of its parent path and
        // its child indices; an event built from a path alone has an empty index array and prints
        // [].
        log.add(kind + " " + e.getPath().length + " " + Arrays.toString(e.getChildIndices()));
      }

      public void treeNodesChanged(TreeModelEvent e) {
        add("changed", e);
      }

      public void treeNodesInserted(TreeModelEvent e) {
        add("inserted", e);
      }

      public void treeNodesRemoved(TreeModelEvent e) {
        add("removed", e);
      }

      public void treeStructureChanged(TreeModelEvent e) {
        add("structure", e);
        // A structure change also logs the tree node it starts from, so tests can check which
        // subtree is rebuilt.
        log.add("from " + e.getTreePath().getLastPathComponent());
      }
    });
  }

  @Test
  void batchOfHierarchyEventsBecomesOneStructureChangeFromTheCommonAncestor() {
    GraphTreeModel model = new GraphTreeModel(view);
    Node outer = view.createGroup(root);
    DataHolder outerGraph = view.ownerOf(outer);
    Node a = view.createGroup(outerGraph);
    Node b = view.createGroup(outerGraph);
    record(model);
    view.beginBatch();
    view.beginBatch();
    // These inserts land in the inner graphs of a and b; GraphView.commonAncestor climbs from both
    // to outerGraph, whose tree path is root then outer, hence the path length 2 expected below.
    view.createNode(view.ownerOf(a));
    view.createNode(view.ownerOf(b));
    // This ends only the inner batch: with the depth back at 1, the insert that follows is still
    // held back, as the check after it shows.
    view.endBatch();
    view.createNode(view.ownerOf(a));
    assertTrue(log.isEmpty(), "held back until the outermost batch ends");
    view.endBatch();
    assertEquals(List.of("structure 2 []", "from " + outer), log);
  }

  @Test
  void singlePendingEventIsReplayedAndMoreThan500RebuildFromTheRoot() {
    GraphTreeModel model = new GraphTreeModel(view);
    Node group = view.createGroup(root);
    record(model);
    view.beginBatch();
    view.createNode(view.ownerOf(group));
    view.endBatch();
    // One held-back event is delivered as it was: inserted below the path root, group at index 0.
    assertEquals(List.of("inserted 2 [0]"), log);
    log.clear();
    view.beginBatch();
    // These 501 inserts, one past the 500 the test name gives, come out as a single structure
    // change from the root, with path length 1.
    for (int i = 0; i < 501; i++) view.createNode(view.ownerOf(group));
    view.endBatch();
    assertEquals(List.of("structure 1 []", "from " + root), log);
  }

  @Test
  void graphSelectionSelectsTheTreePathDeferredInsideABatch() {
    GraphTreeBridge tree = new GraphTreeBridge(view);
    Node n = view.createNode(root);
    Node g = view.createGroup(root);
    GraphSelectionModel inner = (GraphSelectionModel) view.ownerOf(g);
    Node m = view.createNode(inner);
    root.setSelected(n, true);
    assertTrue(tree.isPathSelected(new TreePath(new Object[] {root, n})));
    TreePath mPath = new TreePath(new Object[] {root, g, m});
    // Between firePreEvent and firePostEvent the tree selection lags behind the graph; it catches
    // up when the post event fires.
    inner.firePreEvent();
    inner.setSelected(m, true);
    assertFalse(tree.isPathSelected(mPath));
    inner.firePostEvent();
    assertTrue(tree.isPathSelected(mPath));
    root.setSelected(n, false);
    assertFalse(tree.isPathSelected(new TreePath(new Object[] {root, n})));
  }

  @Test
  void droppedNodePathMovesTheNodeIntoTheSelectedGroup() throws Exception {
    GraphTreeBridge tree = new GraphTreeBridge(view);
    Node n = view.createNode(root);
    Node g = view.createGroup(root);
    record(tree.getModel());
    TreePath[] dragged = {new TreePath(new Object[] {root, n})};
    Transferable t = new TreePathTransferable(dragged);
    // The transferable hands back the very array it was given for the tree-path flavor and refuses
    // any other flavor.
    assertSame(dragged, t.getTransferData(TreePathTransferable.treePathFlavor));
    assertThrows(UnsupportedFlavorException.class, () -> t.getTransferData(DataFlavor.stringFlavor));
    // The support is built without a drop location, so importData takes this selection as the
    // target; g is a Node, so the nodes go into its inner graph.
    tree.setSelectionPath(new TreePath(new Object[] {root, g}));
    assertTrue(tree.getTransferHandler().importData(new TransferHandler.TransferSupport(tree, t)));
    assertSame(view.ownerOf(g), n.getOwner());
    // removed below the root at its old index, then inserted below the group
    assertEquals(List.of("removed 1 [0]", "inserted 2 [0]"), log);
  }

  @Test
  void pastingTwoSiblingsOntoAnExpandedGroupKeepsTheTreeRowsInStepWithTheModel() {
    GraphTreeBridge tree = new GraphTreeBridge(view);
    Node n1 = view.createNode(root);
    Node n2 = view.createNode(root);
    // Before the move n1 and n2 sit at indices 0 and 1 below the root, and x is the only child of
    // g.
    Node g = view.createGroup(root);
    Node x = view.createNode(view.ownerOf(g));
    tree.expandPath(new TreePath(new Object[] {root, g}));
    Transferable t = new TreePathTransferable(new TreePath[] {
        new TreePath(new Object[] {root, n1}), new TreePath(new Object[] {root, n2})});
    tree.setSelectionPath(new TreePath(new Object[] {root, g}));
    // Both nodes leave the root together, so GraphView.moveNodes fires one SUBTREE_MOVED for the
    // root; the rows then show whether the expanded tree lists them after x.
    assertTrue(tree.getTransferHandler().importData(new TransferHandler.TransferSupport(tree, t)));
    List<Object> rows = new ArrayList<>();
    for (int i = 0; i < tree.getRowCount(); i++) rows.add(tree.getPathForRow(i).getLastPathComponent());
    assertEquals(List.of(root, g, x, n1, n2), rows);
  }

  @Test
  void closingAGroupShowsItsFolderRealizerWhereTheGroupWas() {
    Node g = view.createGroup(root);
    GraphBase open = new GraphBase(g);
    GraphBase closed = new GraphBase(g);
    open.setLocation(40, 50);
    GroupRealizer realizer = new GroupRealizer(g, open, closed);
    root.setRealizer(g, realizer);
    // GroupPortHandler is a view listener, so the BEFORE_STATE_CHANGE and NODE_STATE_CHANGED
    // events of setFolder reach it.
    view.addModelListener(new GroupPortHandler());
    view.setFolder(g, true);
    assertSame(closed, realizer.getActiveRealizer());
    // The closed realizer takes over the open one's location, 40 by 50.
    assertEquals(40, closed.getX());
    assertEquals(50, closed.getY());
    view.setFolder(g, false);
    assertSame(open, realizer.getActiveRealizer());
  }

  @Test
  void doubleClickOnAGroupNodeRunsTheGroupActionWithOnlyThatNodeSelected() {
    Node g = view.createGroup(root);
    Node other = view.createNode(root);
    root.setSelected(other, true);
    GraphRenderer renderer = new GraphRenderer(root);
    List<Boolean> ran = new ArrayList<>();
    renderer.getActionMap().put(EditorActions.GROUP_ACTION, new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        // Records whether, at the moment the action runs, g is selected and other is not.
        ran.add(root.isSelected(g) && !root.isSelected(other));
      }
    });
    NodeActionHandler handler = new NodeActionHandler(root.getRealizer(g), renderer) {
      protected boolean isHit(GraphBase node, double x, double y) {
        return x >= node.getX() && x <= node.getX() + node.getWidth();
      }
    };
    // The two clicks differ only in their third argument; the one with 1 runs nothing, the one
    // with 2 runs the action once.
    handler.execute(new ClickEvent(5, 5, 1));
    assertEquals(List.of(), ran);
    handler.execute(new ClickEvent(5, 5, 2));
    assertEquals(List.of(true), ran);
    assertTrue(handler.isFinished());
  }

  @Test
  void reconnectedEndIsMarkedSelectedAndTheLabelsFollow() {
    Node a = view.createNode(root);
    Node b = view.createNode(root);
    Node c = view.createNode(root);
    NodeEvent e = root.createEdge(a, c);
    // the edge went from a to b before
    new LabelSelectionUpdater().updateLabelSelection(e, true, a, b);
    // The source is still a while the target moved from b to c, so the checks expect SELECTED only
    // at the target, both current ends selected and the old target b not.
    Edge edge = root.getEdgeOf(e);
    assertEquals(LabelPlacement.SELECTED, edge.getTargetPlacement());
    assertEquals(LabelPlacement.DEFAULT, edge.getSourcePlacement());
    assertTrue(root.isSelected(a) && root.isSelected(c) && !root.isSelected(b));
    assertNotNull(edge.getLabelPosition());
  }
}
