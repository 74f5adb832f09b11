// Stand-in for the graph library's base API: an event of a view's input mode (0: the mode changed the view, 3 and 4: the content changed).
package graph.input;

import java.util.EventObject;

public class ViewEvent extends EventObject {
  private final int type;

  public ViewEvent(Object source, int type) {
    super(source);
    this.type = type;
  }

  public int getType() {
    return type;
  }
}
