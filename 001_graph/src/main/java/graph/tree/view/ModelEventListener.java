package graph.tree.view;

/**
 * Receives the view events of a {@link GraphView}.
 */
public interface ModelEventListener {
  void handleEvent(ViewEvent evt);
}
