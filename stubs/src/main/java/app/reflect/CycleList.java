// Stand-in for the graph library's base API: a list of edges that make up a cycle, used as a stack too.
package app.reflect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public class CycleList {
  final List<NodeEvent> entries = new ArrayList<>();

  public CycleList(NodeEvent... entries) {
    this.entries.addAll(List.of(entries));
  }

  public int size() {
    return entries.size();
  }

  public CycleIterator iterator() {
    return new CycleIterator(this);
  }

  public void clear() {
    entries.clear();
  }

  /** Rotates by one: the first entry becomes the last. */
  public void shift() {
    if (!entries.isEmpty()) entries.add(entries.remove(0));
  }

  /** Closes the cycle with the given edge. */
  public void finish(NodeEvent e) {
    entries.add(e);
  }

  public void push(NodeEvent e) {
    entries.add(e);
  }

  public NodeEvent peek() {
    return entries.get(entries.size() - 1);
  }

  public List<NodeEvent> toList() {
    return new ArrayList<>(entries);
  }

  /** The nodes of the entries, in order, each once. */
  public Collection<Node> getNodes() {
    LinkedHashSet<Node> nodes = new LinkedHashSet<>();
    for (NodeEvent e : entries) {
      nodes.add(e.getSourceNode());
      nodes.add(e.getTargetNode());
    }
    return nodes;
  }
}
