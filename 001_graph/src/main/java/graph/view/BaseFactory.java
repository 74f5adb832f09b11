/*
 * Makes element renderers within the ParentContext given at construction: subclasses supply ones
 * for an edge, an edge pair, a node and a default.
 */
package graph.view;

/**
 * Makes the renderers of a view's elements.
 */
abstract class BaseFactory {
  final ParentContext context;

  BaseFactory(ParentContext context) {
    this.context = context;
  }

  abstract ElementRenderer createEdgeRenderer(Edge edge);

  abstract ElementRenderer createPairEdgeRenderer(Edge first, Edge second);

  abstract ElementRenderer createNodeRenderer(GraphBase node);

  abstract ElementRenderer getDefaultRenderer();
}
