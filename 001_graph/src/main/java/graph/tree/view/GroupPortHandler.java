/*
 * Switches the realizer shown for a node between the two realizers stacked in its group realizer
 * whenever the view reports a node state change. A BEFORE_STATE_CHANGE event (type 6) stores in
 * autoAdjust whether the node was collapsed. A NODE_STATE_CHANGED event (type 4) for a node that
 * is not collapsed then activates realizer 0 for group nodes and realizer 1 for other nodes. It
 * can also write back the closed flag and align realizer 1 with realizer 0. The type 6 event must
 * come first; otherwise the value left by an earlier event is used, which starts as true.
 */
package graph.tree.view;

import app.reflect.Node;
import graph.view.GraphBase;
import graph.view.GraphSelectionModel;
import graph.view.GroupRealizer;

public class GroupPortHandler implements ModelEventListener {
  /**
   * Set by the last BEFORE_STATE_CHANGE event; when false, realizer 1 is moved onto realizer 0's
   * position as it becomes active for a non-group node.
   */
  boolean autoAdjust;
  boolean keepPorts;

  public boolean getKeepPorts() {
    return keepPorts;
  }

  public void setKeepPorts(boolean keepPorts) {
    this.keepPorts = keepPorts;
  }

  public GroupPortHandler() {
    autoAdjust = true;
  }

  public void handleEvent(ViewEvent evt) {
    final GraphView view = (GraphView) evt.getSource();
    if (evt.getType() == 6) {
      autoAdjust = view.isCollapsed((Node) evt.getData());
      return;
    }
    if (evt.getType() == 4) {
      Node childNode = (Node) evt.getData();
      GraphSelectionModel owner = (GraphSelectionModel) childNode.getOwner();
      GraphBase realizer = owner.getRealizer(childNode);
      // Collapsed nodes are left alone, so they keep whatever realizer is active.
      if (!(view.isCollapsed(childNode))) {
        // A plain expandable realizer has no stacked realizers to switch, so it only mirrors the
        // view's expanded flag.
        if (realizer instanceof ExpandableRealizer) {
          ((ExpandableRealizer) realizer).setExpanded(
              view.isExpanded(childNode));
          return;
        }
        if (!(realizer instanceof GroupRealizer)) {
          return;
        }
        GroupRealizer groupRealizer = (GroupRealizer) realizer;
        // Read before setActiveRealizer, so that with keepPorts set the closed state from before
        // the switch is written back afterwards.
        boolean closed = groupRealizer.isClosed();
        if (view.isGroupNode(childNode)) {
          GraphBase firstChildNode = groupRealizer
              .getRealizerAt(0);
          groupRealizer
              .setActiveRealizer(firstChildNode);
          if (getKeepPorts()) {
            groupRealizer.setClosed(closed);
          }
          if (firstChildNode instanceof ExpandableRealizer) {
            ((ExpandableRealizer) firstChildNode).setExpanded(false);
          }
          return;
        }
        GraphBase secondChildNode = groupRealizer
            .getRealizerAt(1);
        groupRealizer
            .setActiveRealizer(secondChildNode);
        if (getKeepPorts()) {
          groupRealizer.setClosed(closed);
        }
        if (!(autoAdjust)) {
          secondChildNode.setLocation(
              groupRealizer.getRealizerAt(0).getX(),
              groupRealizer.getRealizerAt(0).getY());
        }
        if (secondChildNode instanceof ExpandableRealizer) {
          ((ExpandableRealizer) secondChildNode).setExpanded(true);
        }
      }
    }
  }
}
