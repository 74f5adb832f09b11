package graph.view;

import app.reflect.ItemIterator;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a {@link BoundsTracker} tracks, in the order they were added.
 */
class PaintableList {
  private final List<PaintableItem> items = new ArrayList<>();

  void add(PaintableItem item) {
    items.add(item);
  }

  void remove(PaintableItem item) {
    items.remove(item);
  }

  void clear() {
    items.clear();
  }

  ItemIterator itemIterator() {
    return new ItemIterator(items);
  }
}
