/*
 * Draws a horizontal line through the view's current mouse point, reaching 60 units past both the
 * mouse x and a fixed x given at construction, plus a cross hair at the mouse point. The mouse
 * point is read on every call, so the line follows it.
 */
package graph.view;

import graph.util.LabelPlacement;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

class RangeIndicator implements PaintableItem {
   private final LabelPlacement newMouseCoordinates;
   private final GraphView graphView;

   RangeIndicator(GraphView graphView, LabelPlacement newMouseCoordinates) {
      this.graphView = graphView;
      this.newMouseCoordinates = newMouseCoordinates;
   }

   public void paint(Graphics2D graphics) {
      double min = Math.min(this.graphView.getMousePoint().x, this.newMouseCoordinates.x);
      double max = Math.max(this.graphView.getMousePoint().x, this.newMouseCoordinates.x);
      graphics.draw(new Line2D.Double(min - 60.0D, this.graphView.getMousePoint().y, max + 60.0D, this.graphView.getMousePoint().y));
      CrossHairPainter.paintCrossHair(graphics, this.graphView.getMousePoint().x, this.graphView.getMousePoint().y);
   }

   /**
    * For mouse x 100 and fixed x 150, the line runs from 40 to 210. The bounds span x 30 to 210
    * and y from 20 above to 20 below the mouse, with coordinates truncated to int.
    */
   public Rectangle getBounds() {
      double min = Math.min(this.graphView.getMousePoint().x, this.newMouseCoordinates.x);
      double max = Math.max(this.graphView.getMousePoint().x, this.newMouseCoordinates.x);
      return new Rectangle((int)(min - 60.0D - 10.0D), (int)(this.graphView.getMousePoint().y - 20.0D), (int)(max - min + 130.0D), 40);
   }
}
