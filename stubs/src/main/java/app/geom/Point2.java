// Stand-in for the graph library's base API: an immutable point.
package app.geom;

public final class Point2 {
  public final double x;
  public final double y;

  public Point2(double x, double y) {
    this.x = x;
    this.y = y;
  }

  @Override
  public String toString() {
    return "(" + x + ", " + y + ")";
  }
}
