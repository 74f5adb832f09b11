// Stand-in for the graph library's base API: a cell of a PathList.
package app.base;

public class LinkNode {
  Object value;
  LinkNode prev;
  LinkNode next;

  LinkNode(Object value) {
    this.value = value;
  }

  public LinkNode next() {
    return next;
  }

  public Object getValue() {
    return value;
  }
}
