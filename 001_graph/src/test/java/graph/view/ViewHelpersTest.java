/*
 * Checks view helpers against a graph of one node: the region a bounds tracker asks to repaint, a
 * magnifier lens, a range line, a label tied to a node, and an owner mark that follows the view's
 * graph. Each test places the node's box, builds a helper around a view, and reads back recorded
 * calls or pixels of an ARGB image, where 0 is an untouched pixel.
 */
package graph.view;

import static org.junit.jupiter.api.Assertions.*;

import app.reflect.Node;
import graph.util.LabelPlacement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ViewHelpersTest {
  /** A view that records what it was asked to repaint. */
  static class RecordingView extends GraphRenderer {
    /**
     * Holds "all" for a full refresh and "x,y,w,h" for a region, so one assertion checks the whole
     * call sequence.
     */
    final List<String> calls = new ArrayList<>();

    RecordingView(GraphSelectionModel graph) {
      super(graph);
    }

    public void refresh() {
      calls.add("all");
    }

    public void setBounds(double x, double y, double w, double h) {
      calls.add(x + "," + y + "," + w + "," + h);
    }
  }

  /**
   * JUnit makes a new instance for each test, so every test starts with its own graph and box.
   */
  private final GraphSelectionModel graph = new GraphSelectionModel();
  private final Node node = graph.createNode();
  private final GraphBase box = graph.getRealizer(node);

  @Test
  void repaintRegionCoversOldAndNewBoundsPaddedBy10() {
    box.setLocation(50, 50);
    box.setSize(100, 40);
    RecordingView view = new RecordingView(graph);
    view.setSize(400, 300);
    view.setCenter(200, 150);
    BoundsTracker tracker = new BoundsTracker(view);
    tracker.addNode(box);
    tracker.updateView();
    tracker.updateView();
    box.setLocation(200, 50);
    tracker.updateView();
    // The box at 50,50 sized 100x40, grown by 10 on each side, gives 40,40 120x60. After the move
    // to x 200 the old and new x spans join as 50 to 310 before padding is counted: 50 to 300
    // grown to 40 through 310, a width of 270.
    assertEquals(List.of("all", "40.0,40.0,120.0,60.0", "40.0,40.0,270.0,60.0"), view.calls);
  }

  @Test
  void lensDrawsTheMagnifiedGraphOnEverySecondPaint() {
    box.setLocation(90, 90);
    box.setSize(20, 20);
    GraphRenderer view = new GraphRenderer(graph);
    view.setSize(200, 200);
    view.setCenter(100, 100);
    MagnifierView lens = (MagnifierView) MagnifierManager.getItem(new MagnifierManager(view));
    lens.setCenter(new LabelPlacement(100, 100));
    lens.setRadius(50);
    BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    lens.paint(g);
    assertEquals(0, image.getRGB(100, 100), "the first call draws nothing");
    lens.paint(g);
    // magnified twice, the node's box now reaches from 80 to 120
    assertEquals(Color.ORANGE.getRGB(), image.getRGB(115, 100));
    // Point 55,55 lies about 64 from the lens center 100,100, beyond the radius 50, so its alpha
    // byte must be 0.
    assertEquals(0, image.getRGB(55, 55) >>> 24, "outside the lens stays clear");
  }

  @Test
  void rangeLineReaches60PastTheMouseAndTheNewX() {
    GraphView mouse = new GraphView();
    mouse.mouseMoved(100, 50);
    RangeIndicator range = new RangeIndicator(mouse, new LabelPlacement(140, 80));
    assertEquals(new Rectangle(30, 30, 170, 40), range.getBounds());
    BufferedImage image = new BufferedImage(300, 100, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.BLACK);
    range.paint(g);
    // Ink at x 45 and 195 but none at 35 fits a line from 40, which is 60 left of the mouse x 100,
    // to 200, which is 60 right of the new x 140.
    assertNotEquals(0, image.getRGB(45, 50));
    assertNotEquals(0, image.getRGB(195, 50));
    assertEquals(0, image.getRGB(35, 50));
  }

  @Test
  void labelMadeAtANodeFollowsTheNode() {
    EdgeLabelFactory factory = new EdgeLabelFactory(null);
    box.setLocation(10, 5);
    // The label is made at 15,20 while the box sits at 10,5, so it keeps the offset 5,15. After
    // the move to 100,100 it must read 105,115.
    EdgeLabel label = factory.createLabelAtNode(box, new LabelPlacement(15, 20));
    box.setLocation(100, 100);
    LabelPlacement at = factory.getLabelPosition(new EdgeEndpoint(box), label);
    assertEquals(105, at.getX());
    assertEquals(115, at.getY());
  }

  @Test
  void ownerMarkMovesToTheGraphTheViewShows() {
    GraphSelectionModel other = new GraphSelectionModel();
    GraphRenderer view = new GraphRenderer(graph);
    SelectionController controller = new SelectionController(view);
    assertSame(controller, graph.getValue(SelectionController.OWNER_KEY));
    view.setGraph(other);
    assertNull(graph.getValue(SelectionController.OWNER_KEY));
    assertSame(controller, other.getValue(SelectionController.OWNER_KEY));
  }
}
