// Stand-in for the graph library's base API: rectangle arithmetic where negative size means empty.
package graph.util;

import java.awt.geom.Rectangle2D;

public final class GeometryUtils {
  private GeometryUtils() {
  }

  private static boolean empty(Rectangle2D r) {
    return r.getWidth() < 0 || r.getHeight() < 0;
  }

  /** dest = a ∪ b; an empty rectangle adds nothing. */
  public static void union(Rectangle2D a, Rectangle2D b, Rectangle2D dest) {
    if (empty(a)) {
      dest.setRect(b);
    } else if (empty(b)) {
      dest.setRect(a);
    } else {
      Rectangle2D.union(a, b, dest);
    }
  }

  /** dest = a ∩ b; empty (negative size) when they do not meet. */
  public static void intersect(Rectangle2D a, Rectangle2D b, Rectangle2D dest) {
    if (empty(a) || empty(b)) {
      dest.setRect(0, 0, -1, -1);
      return;
    }
    double x = Math.max(a.getX(), b.getX());
    double y = Math.max(a.getY(), b.getY());
    dest.setRect(x, y, Math.min(a.getMaxX(), b.getMaxX()) - x, Math.min(a.getMaxY(), b.getMaxY()) - y);
  }
}
