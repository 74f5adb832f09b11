/*
 * Makes edge labels that store positions as offsets from a node, so a label follows its node when
 * the node moves. createLabelAtNode subtracts the node's coordinates, and getLabelPosition adds
 * the endpoint node's coordinates back.
 */
package graph.view;

import graph.util.LabelPlacement;

final class EdgeLabelFactory implements EdgeLabelFactoryBase {
   private EdgeLabelFactory() {
   }

   /**
    * The context argument is not kept.
    */
   EdgeLabelFactory(ParentContext context) {
      this();
   }

   public EdgeLabel createLabel(LabelPlacement first, LabelPlacement second) {
      return new LabelOffset(this, first, second);
   }

   /**
    * For a node at (100, 50) and a position of (130, 70), the stored offset is (30, 20), used for
    * both placements.
    */
   public EdgeLabel createLabelAtNode(GraphBase node, LabelPlacement position) {
      LabelPlacement offset = new LabelPlacement(position.getX() - node.getX(), position.getY() - node.getY());
      return new LabelOffset(this, offset, offset);
   }

   public LabelPlacement getLabelPosition(EdgeEndpoint endpoint, EdgeLabel label) {
      // The label must be a LabelOffset, or the cast throws a ClassCastException.
      LabelOffset offset = (LabelOffset)label;
      GraphBase node = endpoint.getNode();
      return new LabelPlacement(node.getX() + offset.x, node.getY() + offset.y);
   }
}
