// Stand-in for the graph library's view: the view component. It shows a graph at a zoom around a center and paints items over it.
package graph.view;

import app.reflect.DataHolder;
import app.reflect.Node;
import app.reflect.NodeCursor;
import app.reflect.NodeEvent;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

public class GraphRenderer extends JComponent {
  private GraphSelectionModel graph;
  private double zoom = 1;
  private double centerX;
  private double centerY;
  private final List<PaintableItem> items = new ArrayList<>();
  private final Set<PaintableItem> hidden = Collections.newSetFromMap(new IdentityHashMap<>());
  private final InteractionState interactionState = new InteractionState();

  public GraphRenderer() {
  }

  public GraphRenderer(GraphSelectionModel graph) {
    this.graph = graph;
  }

  public GraphSelectionModel getSelectionModel() {
    return graph;
  }

  public DataHolder getDataHolder() {
    return graph;
  }

  /** Shows another graph; property "Graph2D" tells the old and the new one. */
  public void setGraph(GraphSelectionModel graph) {
    GraphSelectionModel old = this.graph;
    this.graph = graph;
    firePropertyChange("Graph2D", old, graph);
    repaint();
  }

  public JComponent getComponent() {
    return this;
  }

  public double getZoom() {
    return zoom;
  }

  public void setZoom(double zoom) {
    this.zoom = zoom;
  }

  /** The world point shown in the middle of the view. */
  public void setCenter(double x, double y) {
    centerX = x;
    centerY = y;
  }

  public double toWorldX(int viewX) {
    return centerX + (viewX - getWidth() / 2.0) / zoom;
  }

  public double toWorldY(int viewY) {
    return centerY + (viewY - getHeight() / 2.0) / zoom;
  }

  public int toViewX(double worldX) {
    return (int) Math.floor((worldX - centerX) * zoom + getWidth() / 2.0);
  }

  public int toViewY(double worldY) {
    return (int) Math.floor((worldY - centerY) * zoom + getHeight() / 2.0);
  }

  public InteractionState getInteractionState() {
    return interactionState;
  }

  public void refresh() {
    repaint();
  }

  /** Repaints the part of the view that shows the given world rectangle. */
  public void setBounds(double x, double y, double width, double height) {
    repaint(toViewX(x), toViewY(y), (int) Math.ceil(width * zoom) + 1, (int) Math.ceil(height * zoom) + 1);
  }

  public Collection<PaintableItem> getItems() {
    return new ArrayList<>(items);
  }

  public void addPaintable(PaintableItem item) {
    items.add(item);
    repaint();
  }

  public void removePaintable(PaintableItem item) {
    items.remove(item);
    repaint();
  }

  /** Leaves the item out of painting until it is shown again. */
  public void hide(PaintableItem item) {
    hidden.add(item);
  }

  public void show(PaintableItem item) {
    hidden.remove(item);
  }

  /** Paints the graph's edges and nodes, then the items that are not hidden, in world coordinates. */
  public void paint(Graphics g) {
    Graphics2D g2 = (Graphics2D) g.create();
    g2.translate(getWidth() / 2.0, getHeight() / 2.0);
    g2.scale(zoom, zoom);
    g2.translate(-centerX, -centerY);
    if (graph != null) {
      for (NodeCursor c = graph.getChildCursor(); c.isValid(); c.next()) {
        for (NodeEvent e : graph.outEdges(c.getNode())) new EdgeRenderer(graph.getEdgeOf(e)).paint(g2);
      }
      for (NodeCursor c = graph.getChildCursor(); c.isValid(); c.next()) {
        Node n = c.getNode();
        new NodeRenderer(graph.getRealizer(n)).paint(g2);
      }
    }
    for (PaintableItem item : new ArrayList<>(items)) {
      if (!hidden.contains(item)) item.paint(g2);
    }
    g2.dispose();
  }
}
