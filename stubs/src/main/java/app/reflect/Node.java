// Stand-in for the graph library's base API: a node; it belongs to one graph.
package app.reflect;

public class Node {
  DataHolder owner;

  Node(DataHolder owner) {
    this.owner = owner;
  }

  /** The graph this node is (or last was) in. */
  public DataHolder getOwner() {
    return owner;
  }
}
