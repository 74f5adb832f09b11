package graph.view;

/**
 * One end of an edge: the realizer of the node it is attached to.
 */
class EdgeEndpoint {
  private final GraphBase node;

  EdgeEndpoint(GraphBase node) {
    this.node = node;
  }

  GraphBase getNode() {
    return node;
  }
}
