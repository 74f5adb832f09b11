package graph.tree.view;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * A tree model event held back during a batch, with its kind: 0 removed, 1 inserted, 2 changed.
 */
class PendingEvent {
  final TreeModelEvent event;
  private final byte kind;

  PendingEvent(TreeModelEvent event, byte kind) {
    this.event = event;
    this.kind = kind;
  }

  /** Delivers the event to a copy of the listener list. */
  void dispatch(List listeners) {
    for (Object o : new ArrayList(listeners)) {
      TreeModelListener l = (TreeModelListener) o;
      switch (kind) {
        case 0:
          l.treeNodesRemoved(event);
          break;
        case 1:
          l.treeNodesInserted(event);
          break;
        default:
          l.treeNodesChanged(event);
      }
    }
  }
}
