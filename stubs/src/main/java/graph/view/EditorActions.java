// Stand-in for the graph library's view: the keys of the editor's actions. The library's default actions are not part of it, so
// the map it gives is empty and callers fall back to the component's own ActionMap.
package graph.view;

import javax.swing.ActionMap;

public class EditorActions {
  public static final String LEAF_ACTION = "LEAF_ACTION";
  public static final String GROUP_ACTION = "GROUP_ACTION";

  public EditorActions(GraphRenderer view) {
  }

  public ActionMap getActions() {
    return new ActionMap();
  }
}
