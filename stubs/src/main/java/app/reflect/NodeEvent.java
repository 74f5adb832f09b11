// Stand-in for the graph library's base API: an edge from a source to a target node of one graph.
package app.reflect;

public class NodeEvent {
  private final DataHolder owner;
  private final Node source;
  private final Node target;
  private boolean cancelled;

  NodeEvent(DataHolder owner, Node source, Node target) {
    this.owner = owner;
    this.source = source;
    this.target = target;
  }

  public DataHolder getOwner() {
    return owner;
  }

  public Node getSourceNode() {
    return source;
  }

  public Node getTargetNode() {
    return target;
  }

  /** The source, as a cycle entry. */
  public Node getNode() {
    return source;
  }

  /** The target, as a cycle entry. */
  public Node getTarget() {
    return target;
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }
}
