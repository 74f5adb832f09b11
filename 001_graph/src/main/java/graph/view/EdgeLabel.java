package graph.view;

/**
 * A label of an edge, as a label factory made it.
 */
interface EdgeLabel {
}
