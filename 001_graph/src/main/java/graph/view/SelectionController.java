package graph.view;

import app.reflect.DataHolder;

/**
 * Marks the graph a view shows as owned by this controller (value under OWNER_KEY), and moves the
 * mark along when the view shows another graph.
 */
class SelectionController {
  static final Object OWNER_KEY = "SelectionController.OWNER";
  final GraphRenderer view;

  SelectionController(GraphRenderer view) {
    this.view = view;
    view.addPropertyChangeListener("Graph2D", new SelectionPropertyListener(this));
    if (view.getDataHolder() != null && findOwner(view.getDataHolder()) == null) {
      view.getDataHolder().set(OWNER_KEY, getOwner(this));
    }
  }

  static Object getOwner(SelectionController controller) {
    return controller;
  }

  static Object findOwner(DataHolder holder) {
    return holder == null ? null : holder.getValue(OWNER_KEY);
  }
}
