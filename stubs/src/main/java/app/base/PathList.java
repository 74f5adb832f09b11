// Stand-in for the graph library's base API: a doubly linked list with access to its cells.
package app.base;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PathList {
  private LinkNode head;
  private LinkNode tail;
  private int size;

  public PathList() {
  }

  public PathList(PathList other) {
    for (LinkNode c = other.head; c != null; c = c.next) {
      add(c.value);
    }
  }

  public int size() {
    return size;
  }

  public void add(Object value) {
    insertAfter(value, tail);
  }

  public void add(int index, Object value) {
    if (index == size) {
      add(value);
    } else {
      insertBefore(value, cell(index));
    }
  }

  public Object get(int index) {
    return cell(index).value;
  }

  public Object first() {
    return head.value;
  }

  public LinkNode firstCell() {
    return head;
  }

  public LinkNode lastCell() {
    return tail;
  }

  /** Removes the first cell holding value; false when there is none. */
  public boolean remove(Object value) {
    for (LinkNode c = head; c != null; c = c.next) {
      if (c.value == value) {
        unlink(c);
        return true;
      }
    }
    return false;
  }

  public LinkNode insertBefore(Object value, LinkNode ref) {
    LinkNode c = new LinkNode(value);
    c.next = ref;
    c.prev = ref.prev;
    if (ref.prev == null) head = c; else ref.prev.next = c;
    ref.prev = c;
    size++;
    return c;
  }

  /** Inserts after ref, or at the front when ref is null. */
  public LinkNode insertAfter(Object value, LinkNode ref) {
    LinkNode c = new LinkNode(value);
    c.prev = ref;
    c.next = ref == null ? head : ref.next;
    if (c.next == null) tail = c; else c.next.prev = c;
    if (ref == null) head = c; else ref.next = c;
    size++;
    return c;
  }

  /** Stable sort of the values; the cells are refilled in order. */
  @SuppressWarnings("unchecked")
  public void sort(Comparator comparator) {
    List<Object> values = new ArrayList<>(size);
    for (LinkNode c = head; c != null; c = c.next) values.add(c.value);
    values.sort(comparator);
    int i = 0;
    for (LinkNode c = head; c != null; c = c.next) c.value = values.get(i++);
  }

  private void unlink(LinkNode c) {
    if (c.prev == null) head = c.next; else c.prev.next = c.next;
    if (c.next == null) tail = c.prev; else c.next.prev = c.prev;
    size--;
  }

  private LinkNode cell(int index) {
    if (index < 0 || index >= size) throw new IndexOutOfBoundsException(index + " of " + size);
    LinkNode c = head;
    for (int i = 0; i < index; i++) c = c.next;
    return c;
  }
}
