// Stand-in for the graph library's view: a realizer that shows one of several realizers (for a group node: open or closed).
package graph.view;

import app.reflect.Node;

public class GroupRealizer extends GraphBase {
  private final GraphBase[] realizers;
  private GraphBase active;
  private boolean closed;

  public GroupRealizer(Node node, GraphBase... realizers) {
    super(node);
    this.realizers = realizers;
    this.active = realizers[0];
  }

  public GraphBase getRealizerAt(int i) {
    return realizers[i];
  }

  public GraphBase getActiveRealizer() {
    return active;
  }

  public void setActiveRealizer(GraphBase r) {
    active = r;
  }

  public boolean isClosed() {
    return closed;
  }

  public void setClosed(boolean closed) {
    this.closed = closed;
  }

  public double getX() {
    return active.getX();
  }

  public double getY() {
    return active.getY();
  }

  public double getWidth() {
    return active.getWidth();
  }

  public double getHeight() {
    return active.getHeight();
  }

  public void setLocation(double x, double y) {
    active.setLocation(x, y);
  }
}
