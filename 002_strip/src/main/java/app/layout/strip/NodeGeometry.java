package app.layout.strip;

/**
 * The box of a node in a {@link LayoutGraph}: upper left corner and size.
 */
public class NodeGeometry {
  private double x;
  private double y;
  private double width;
  private double height;

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  public void setLocation(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public void setSize(double width, double height) {
    this.width = width;
    this.height = height;
  }
}
