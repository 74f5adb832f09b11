// Stand-in for the graph library's base API: receives view events.
package graph.input;

public interface ViewEventListener {
  void handleEvent(ViewEvent event);
}
