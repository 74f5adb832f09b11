// Stand-in for the graph library's view: receives selection changes.
package graph.view;

public interface SelectionListener {
  void onGraph2DSelectionEvent(SelectionEvent event);
}
