// Stand-in for the graph library's base API: an iterator over a CycleList that can remove the entry it returned last.
package app.reflect;

public class CycleIterator {
  private final CycleList list;
  private int next;

  CycleIterator(CycleList list) {
    this.list = list;
  }

  public void reset() {
    next = 0;
  }

  public boolean hasNext() {
    return next < list.entries.size();
  }

  public NodeEvent next() {
    return list.entries.get(next++);
  }

  public void remove() {
    list.entries.remove(--next);
  }
}
