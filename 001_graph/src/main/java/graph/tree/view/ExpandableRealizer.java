package graph.tree.view;

/**
 * A realizer that draws a node differently when it is expanded.
 */
public interface ExpandableRealizer {
  void setExpanded(boolean expanded);
}
