// Stand-in for the graph library's base API: a cursor over items; next() returns the current item, advance() moves on.
package app.reflect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ItemIterator {
  private final List<Object> items;
  private int pos;

  public ItemIterator(Collection<?> items) {
    this.items = new ArrayList<>(items);
  }

  public boolean hasNext() {
    return pos < items.size();
  }

  public Object next() {
    return items.get(pos);
  }

  public void advance() {
    pos++;
  }
}
