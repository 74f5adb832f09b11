package graph.tree.view;

import app.reflect.DataHolder;

/**
 * Called for every graph of a {@link GraphView}: those there already and those added later.
 */
interface ItemAttacher {
  void attach(DataHolder item);
}
