// Stand-in for the graph library's view: a mouse click in world coordinates.
package graph.view;

public class ClickEvent {
  private final double x;
  private final double y;
  private final int clickCount;

  public ClickEvent(double x, double y, int clickCount) {
    this.x = x;
    this.y = y;
    this.clickCount = clickCount;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public int getClickCount() {
    return clickCount;
  }
}
