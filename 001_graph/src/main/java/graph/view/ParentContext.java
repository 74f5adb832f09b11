package graph.view;

/**
 * The context a factory of the view is made in.
 */
interface ParentContext {
}
