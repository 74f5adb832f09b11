// Stand-in for the graph library's base API: an immutable point in world coordinates.
package graph.util;

public class LabelPlacement {
  public static final LabelPlacement ORIGIN = new LabelPlacement(0, 0);
  public final double x;
  public final double y;

  public LabelPlacement(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }
}
