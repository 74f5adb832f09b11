// Stand-in for the graph library's view: one item's selection changed.
package graph.view;

public class SelectionEvent {
  private final GraphSelectionModel model;
  private final Object item;

  public SelectionEvent(GraphSelectionModel model, Object item) {
    this.model = model;
    this.item = item;
  }

  public Object getItem() {
    return item;
  }

  public GraphSelectionModel getSelectionModel() {
    return model;
  }
}
