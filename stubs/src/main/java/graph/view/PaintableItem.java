// Stand-in for the graph library's view: something a view paints over the graph.
package graph.view;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public interface PaintableItem {
  void paint(Graphics2D graphics);

  Rectangle getBounds();
}
