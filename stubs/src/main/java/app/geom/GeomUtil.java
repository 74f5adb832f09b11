// Stand-in for the graph library's base API: rectangle arithmetic where negative size means empty.
package app.geom;

import java.awt.geom.Rectangle2D;

public final class GeomUtil {
  private GeomUtil() {
  }

  /** dest = a ∪ b; an empty (negative width or height) rectangle adds nothing. */
  public static void union(Rectangle2D a, Rectangle2D b, Rectangle2D dest) {
    if (a.getWidth() < 0 || a.getHeight() < 0) {
      dest.setRect(b);
    } else if (b.getWidth() < 0 || b.getHeight() < 0) {
      dest.setRect(a);
    } else {
      double x = Math.min(a.getX(), b.getX());
      double y = Math.min(a.getY(), b.getY());
      dest.setRect(x, y, Math.max(a.getMaxX(), b.getMaxX()) - x, Math.max(a.getMaxY(), b.getMaxY()) - y);
    }
  }
}
