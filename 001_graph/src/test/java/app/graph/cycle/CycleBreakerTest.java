/*
 * Tests CycleBreaker on one graph, a triangle from a to b to c and back to a plus a separate edge
 * from x to y, by checking what the cycle list it is given holds after a walk from a.
 */
package app.graph.cycle;

import static org.junit.jupiter.api.Assertions.*;

import app.reflect.CycleList;
import app.reflect.DataHolder;
import app.reflect.Node;
import app.reflect.NodeEvent;

import java.util.List;

import org.junit.jupiter.api.Test;

class CycleBreakerTest {
  private final DataHolder g = new DataHolder();
  private final Node a = g.createNode(), b = g.createNode(), c = g.createNode();
  private final Node x = g.createNode(), y = g.createNode();
  private final NodeEvent ab = g.createEdge(a, b), bc = g.createEdge(b, c), ca = g.createEdge(c, a);
  private final NodeEvent xy = g.createEdge(x, y);

  @Test
  void breakerPurgesRotatesAndFinishesTheCycleOnce() {
    CycleList cycle = new CycleList(xy, bc, ca, ab);
    new CycleBreaker(cycle).visit(a);
    // xy does not touch b and goes; the rest turns until ab leads, then ab closes the cycle
    assertEquals(List.of(ab, bc, ca, ab), cycle.toList());
  }

  @Test
  void cancelledEventClearsTheCycleBeforeFinishing() {
    CycleList cycle = new CycleList(bc, ca, ab);
    // Cancelling ab before the walk leaves the list holding ab alone, not the four entries the
    // first test ends with.
    ab.setCancelled(true);
    new CycleBreaker(cycle).visit(a);
    assertEquals(List.of(ab), cycle.toList());
  }
}
