// Stand-in for the graph library's view: draws a node's box.
package graph.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class NodeRenderer implements ElementRenderer {
  private final GraphBase node;

  public NodeRenderer(GraphBase node) {
    this.node = node;
  }

  public void paint(Graphics2D g) {
    Rectangle2D box = new Rectangle2D.Double(node.getX(), node.getY(), node.getWidth(), node.getHeight());
    g.setColor(Color.ORANGE);
    g.fill(box);
    g.setColor(Color.BLACK);
    g.draw(box);
  }
}
