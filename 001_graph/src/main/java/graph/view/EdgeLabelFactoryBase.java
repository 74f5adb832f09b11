package graph.view;

import graph.util.LabelPlacement;

/**
 * Makes edge labels and tells where they stand.
 */
interface EdgeLabelFactoryBase {
  EdgeLabel createLabel(LabelPlacement first, LabelPlacement second);

  EdgeLabel createLabelAtNode(GraphBase node, LabelPlacement position);

  LabelPlacement getLabelPosition(EdgeEndpoint endpoint, EdgeLabel label);
}
