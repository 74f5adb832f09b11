// Stand-in for the graph library's base API: a stack of items.
package app.reflect;

import java.util.ArrayDeque;

public class ItemStack {
  private final ArrayDeque<Object> items = new ArrayDeque<>();

  public void push(Object item) {
    items.push(item);
  }

  public Object pop() {
    return items.pop();
  }

  public boolean isEmpty() {
    return items.isEmpty();
  }
}
