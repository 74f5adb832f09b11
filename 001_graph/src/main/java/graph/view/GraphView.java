package graph.view;

import graph.util.LabelPlacement;

/**
 * Follows the mouse over a view: the last point it moved to, in world coordinates.
 */
class GraphView {
  private LabelPlacement mousePoint = LabelPlacement.ORIGIN;

  LabelPlacement getMousePoint() {
    return mousePoint;
  }

  void mouseMoved(double x, double y) {
    mousePoint = new LabelPlacement(x, y);
  }
}
