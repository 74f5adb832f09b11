package graph.tree.view;

import app.reflect.Node;
import app.reflect.NodeEvent;

/**
 * Told when an edge's ends changed; oldSource and oldTarget are the ends it had before.
 */
public interface LabelUpdateListener {
  void updateLabelSelection(NodeEvent e, boolean labelOnly, Node oldSource, Node oldTarget);
}
