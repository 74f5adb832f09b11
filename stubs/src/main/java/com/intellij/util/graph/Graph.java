// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.graph;

import java.util.Collection;
import java.util.Iterator;

/** A directed graph: its nodes and each node's incoming and outgoing neighbours. */
public interface Graph<Node> {
  Collection<Node> getNodes();

  Iterator<Node> getIn(Node n);

  Iterator<Node> getOut(Node n);
}
