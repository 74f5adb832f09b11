package graph.view;

/**
 * Puts a magnifier lens ({@link MagnifierView}) over a view; the lens draws the view's graph with
 * a renderer of its own.
 */
class MagnifierManager {
  final GraphRenderer view;
  private final MagnifierView item;

  MagnifierManager(GraphRenderer view) {
    this.view = view;
    this.item = new MagnifierView(this, new GraphRenderer());
    view.addPaintable(item);
  }

  GraphSelectionModel getSelectionModel() {
    return view.getSelectionModel();
  }

  static PaintableItem getItem(MagnifierManager manager) {
    return manager.item;
  }
}
