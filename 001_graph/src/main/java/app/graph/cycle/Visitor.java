package app.graph.cycle;

import app.reflect.Node;
import app.reflect.NodeEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * A depth-first walk along the out-edges of a graph. Every edge is first traversed; when it led
 * to an unvisited node the walk goes on from there and releases the edge on the way back.
 */
abstract class Visitor {
  static final int UNVISITED = 0;
  static final int ACTIVE = 1;
  static final int DONE = 2;

  /** The state of every node: unvisited, active (on the walk's path) or done. */
  protected final States state = new States();
  private boolean stopped;

  static final class States {
    private final Map<Node, Integer> states = new HashMap<>();

    int get(Node n) {
      return states.getOrDefault(n, UNVISITED);
    }

    void set(Node n, int s) {
      states.put(n, s);
    }
  }

  /** Walks from the start node until every reachable node is done or the walk was ended. */
  void visit(Node start) {
    state.set(start, ACTIVE);
    walk(start);
    state.set(start, DONE);
  }

  private void walk(Node v) {
    for (NodeEvent e : v.getOwner().outEdges(v)) {
      if (stopped) {
        return;
      }
      Node t = e.getTargetNode();
      // the flag tells whether the edge leads back onto the walk's path: it closes a cycle
      traverse(e, t, state.get(t) == ACTIVE);
      if (!stopped && state.get(t) == UNVISITED) {
        state.set(t, ACTIVE);
        walk(t);
        state.set(t, DONE);
        release(e, t);
      }
    }
  }

  /** Ends the walk after the current step: the visitor has entered its final state. */
  protected void enter() {
    stopped = true;
  }

  protected abstract void traverse(NodeEvent e, Node n, boolean b);

  protected abstract void release(NodeEvent e, Node n);
}
