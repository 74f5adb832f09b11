/*
 * When the event's owner is a selection model, selects the nodes of a cycle list built from the
 * event and refreshes the edge's labels in one case. It also marks the source or target label
 * placement as SELECTED where the given nodes differ from the event's current end nodes.
 */
package graph.tree.view;

import app.reflect.CycleList;
import app.reflect.DataHolder;
import app.reflect.Node;
import app.reflect.NodeEvent;
import graph.layout.LabelPlacement;
import graph.view.Edge;
import graph.view.GraphSelectionModel;

public class LabelSelectionUpdater implements LabelUpdateListener {
  public void updateLabelSelection(NodeEvent e, boolean labelOnly, Node graph2D, Node wasEdge) {
    final DataHolder hmData = e.getOwner();
    if (hmData != null) {
      if (hmData instanceof GraphSelectionModel) {

        // Hidden state is read before the selection below changes it; labels are refreshed only
        // for a visible item, with labelOnly set and the two given nodes different.
        final boolean oldSelect = GraphView.viewOf(hmData).isHidden(e);
        final boolean changesource = graph2D != e.getSourceNode();
        final boolean changetarget = wasEdge != e.getTargetNode();

        final GraphSelectionModel sem = (GraphSelectionModel) hmData;
        final Edge hmEdge = sem.getEdgeOf(e);
        CycleList labels = new CycleList(e);
        sem.selectNodes(labels.getNodes());
        if (!(oldSelect)) {
          if (labelOnly) {
            if (!(graph2D == wasEdge)) {
              hmEdge.updateLabels();
            }
          }
        }
        // Example: if graph2D is not the event's current source node, the source placement becomes
        // SELECTED; the target end is compared the same way against wasEdge.
        if (changesource) {
          hmEdge.setSourcePlacement(LabelPlacement.SELECTED);
        }
        if (changetarget) {
          hmEdge.setTargetPlacement(LabelPlacement.SELECTED);
        }
      }
    }
  }
}
