/*
 * Creates renderers for single edges, edge pairs and nodes, with each call returning a new
 * instance. getDefaultRenderer hands back one SharedRenderer kept for the factory's lifetime.
 */
package graph.view;

class ItemFactory extends BaseFactory {
   private final SharedRenderer defaultRenderer = new SharedRenderer();

   ItemFactory() {
      super(null);
   }

   ElementRenderer createEdgeRenderer(Edge edge) {
      return new EdgeRenderer(edge);
   }

   ElementRenderer createPairEdgeRenderer(Edge first, Edge second) {
      return new PairEdgeRenderer(first, second);
   }

   ElementRenderer createNodeRenderer(GraphBase node) {
      return new NodeRenderer(node);
   }

   ElementRenderer getDefaultRenderer() {
      return this.defaultRenderer;
   }
}
