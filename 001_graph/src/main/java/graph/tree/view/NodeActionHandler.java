/*
 * Turns a double click on a node into an editor action. execute checks the hit, takes the graph's
 * current node and asks the view of the renderer's selection model whether it accepts the node's
 * owner. It runs the leaf action for expanded nodes or the group action for group nodes. The
 * action comes from the component's action map, or else from a fresh EditorActions set, and the
 * selection is narrowed to the node first. Subclasses supply the hit test.
 */
package graph.tree.view;

import app.reflect.Node;
import graph.view.ClickEvent;
import graph.view.EditorActions;
import graph.view.GraphBase;
import graph.view.GraphRenderer;
import graph.view.GraphSelectionModel;
import graph.view.InputHandler;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ActionMap;

/**
 * Runs the leaf or group editor action for the node under a click on a double click (click count 2)
 * and the hit test succeeds.
 */
public abstract class NodeActionHandler extends InputHandler {
  private final GraphBase graph;
  private final GraphRenderer context;

  protected NodeActionHandler(GraphBase graph2D,
      GraphRenderer renderContext) {
    graph = graph2D;
    context = renderContext;
  }

  public boolean canExecute(ClickEvent evt) {
    return isHit(graph, evt.getX(), evt.getY());
  }

  public void execute(ClickEvent evt) {
    // A miss ends the handler at once; a hit with any click count other than 2 leaves it running.
    if (!isHit(graph, evt.getX(), evt.getY())) {
      finish();
      return;
    }
    if (evt.getClickCount() == 2) {
      final Node node = graph.getCurrentNode();
      if (node == null || node.getOwner() == null) {
        return;
      }
      final GraphView hm = GraphView.viewOf(context.getSelectionModel());
      if (hm != null && hm.acceptsOwner(node.getOwner())) {
        boolean actionApplied = false;
        // Expanded is tested first, so a node that is both expanded and a group gets the leaf
        // action.
        if (hm.isExpanded(node)) {
          applyLeafAction(node, hm);
          actionApplied = true;
        } else if (hm.isGroupNode(node)) {
          applyGroupAction(node, hm);
          actionApplied = true;
        }
        // finish runs only when an action was applied; a node with no owner, or one the view does
        // not accept, leaves the handler active.
        if (actionApplied) {
          finish();
        }
      }
    }
  }

  protected void applyLeafAction(Node node, GraphView graph2D) {
    invokeAction(node, EditorActions.LEAF_ACTION, context);
  }

  protected void applyGroupAction(Node node, GraphView hm) {
    invokeAction(node, EditorActions.GROUP_ACTION, context);
  }

  private static void invokeAction(Node node, Object actionName,
      GraphRenderer renderContext) {
    final Action editAction = findAction(actionName, renderContext);
    if (editAction != null) {
      if (node != null) {
        final GraphSelectionModel selectionModel = renderContext
            .getSelectionModel();
        selectionModel.clearSelection();
        selectionModel.setSelected(node, true);
      }
      // 1001 is ActionEvent.ACTION_PERFORMED, and the render context is passed as the event
      // source.
      editAction.actionPerformed(new ActionEvent(renderContext,
          1001, ""));
    }
  }

  private static Action findAction(Object actionName,
      GraphRenderer renderContext) {
    final ActionMap actionMap = renderContext.getComponent().getActionMap();
    if (actionMap != null) {
      final Action editAction = actionMap.get(actionName);
      if (editAction != null) {
        return editAction;
      }
    }
    // The fallback builds a new EditorActions for the context on every lookup and can yield null,
    // in which case invokeAction does nothing.
    return (new EditorActions(renderContext)).getActions()
        .get(actionName);
  }

  protected abstract boolean isHit(GraphBase graph, double x, double y);
}
