// Stand-in for the graph library's view: a node's realizer (its box in world coordinates).
package graph.view;

import app.reflect.Node;
import graph.util.GeometryUtils;

import java.awt.geom.Rectangle2D;

public class GraphBase {
  /** The obfuscator's flow flag: always false. */
  public static final boolean DISTANCE_EXCLUSIVE = false;
  private final Node node;
  private double x;
  private double y;
  private double width = 30;
  private double height = 30;

  public GraphBase(Node node) {
    this.node = node;
  }

  /** The node this realizer draws. */
  public Node getCurrentNode() {
    return node;
  }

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

  public double getCenterX() {
    return getX() + getWidth() / 2;
  }

  public double getCenterY() {
    return getY() + getHeight() / 2;
  }

  /** Adds this box to r. */
  public void includeBounds(Rectangle2D r) {
    GeometryUtils.union(r, new Rectangle2D.Double(getX(), getY(), getWidth(), getHeight()), r);
  }
}
