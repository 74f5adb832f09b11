// Stand-in for the graph library's view: the renderer for elements without their own; it draws nothing.
package graph.view;

import java.awt.Graphics2D;

public class SharedRenderer implements ElementRenderer {
  public void paint(Graphics2D g) {
  }
}
