// Stand-in for the graph library's view: draws a cross hair.
package graph.view;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

public final class CrossHairPainter {
  private CrossHairPainter() {
  }

  /** Two lines 20 long that cross at (x, y). */
  public static void paintCrossHair(Graphics2D g, double x, double y) {
    g.draw(new Line2D.Double(x - 10, y, x + 10, y));
    g.draw(new Line2D.Double(x, y - 10, x, y + 10));
  }
}
