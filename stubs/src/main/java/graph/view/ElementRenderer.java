// Stand-in for the graph library's view: draws one element.
package graph.view;

import java.awt.Graphics2D;

public interface ElementRenderer {
  void paint(Graphics2D graphics);
}
