// Stand-in for the graph library's base API: how an edge end's label is placed.
package graph.layout;

public enum LabelPlacement {
  DEFAULT,
  SELECTED
}
