package graph.view;

import graph.util.LabelPlacement;

/**
 * A label stored as an offset (x, y) from the node at an edge end; second is the offset for the
 * other end.
 */
final class LabelOffset implements EdgeLabel {
  final EdgeLabelFactoryBase factory;
  final double x;
  final double y;
  final LabelPlacement second;

  LabelOffset(EdgeLabelFactoryBase factory, LabelPlacement first, LabelPlacement second) {
    this.factory = factory;
    this.x = first.getX();
    this.y = first.getY();
    this.second = second;
  }
}
