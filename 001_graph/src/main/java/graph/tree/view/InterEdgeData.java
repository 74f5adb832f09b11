/*
 * Declares keyed attribute lookup and storage plus the source and target nodes for an edge's data;
 * the two string constants are the attribute keys for its source and target ports.
 */
package graph.tree.view;

import app.reflect.Node;

public interface InterEdgeData {
  public static final String SOURCE_PORT = "HierarchyManager.InterEdgeData.SOURCE_PORT";
  public static final String TARGET_PORT = "HierarchyManager.InterEdgeData.TARGET_PORT";

  public Object findAttribute(String key);

  public Object getAttribute(String key);

  public Object putAttribute(String key, Object val);

  public Node getTargetNode();

  public Node getSourceNode();
}
