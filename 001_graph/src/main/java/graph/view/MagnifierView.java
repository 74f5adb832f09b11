/*
 * Paints a circular magnifying lens over the graph view. A square of world space around center,
 * whose half side is radius divided by the view zoom, is rendered again by a separate
 * GraphRenderer at a higher zoom and shown inside a circle with a black outline. Rendering goes
 * through an offscreen buffer whose corners outside the circle are cleared. When the view's client
 * property MagnifierViewMode.noDoubleBuffering is set, it goes straight onto the graphics clipped
 * to the circle instead. Around each rendering, gatherItems hides the view's other paintable items
 * from the lens renderer and drainItems shows them again.
 */
package graph.view;

import app.reflect.ItemStack;
import graph.util.LabelPlacement;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Collection;

class MagnifierView implements PaintableItem {
   private static final int WHITE_RGB = 16777215;
   private LabelPlacement center;
   private int radius;
   private double magnification;
   private GraphRenderer renderer;
   /**
    * Reused between paints and only replaced when it is smaller than the lens diameter in either
    * direction.
    */
   private BufferedImage buffer;
   /**
    * Toggles on every paint call. Because it starts true, the first call only adds and removes
    * this item on the view and draws nothing, and the next call draws.
    */
   private boolean skipNextPaint;
   /**
    * Items hidden by gatherItems, popped in reverse order by drainItems.
    */
   ItemStack pendingItems;
   private final MagnifierManager manager;

   MagnifierView(MagnifierManager manager, GraphRenderer renderer) {
      this.manager = manager;
      this.skipNextPaint = true;
      this.pendingItems = new ItemStack();
      this.magnification = 2.0D;
      this.radius = 100;
      this.center = LabelPlacement.ORIGIN;
      this.renderer = renderer;
   }

   public void paint(Graphics2D graphics) {
      boolean flag = GraphBase.DISTANCE_EXCLUSIVE;
      if(this.skipNextPaint) {
         this.manager.view.addPaintable(this);
         this.manager.view.removePaintable(this);
         this.skipNextPaint = false;
      } else {
         this.skipNextPaint = true;
         Graphics2D g = (Graphics2D)graphics.create();
         Rectangle2D sourceBounds = this.getSourceBounds();
         Ellipse2D.Double lens = new Ellipse2D.Double();
         lens.setFrame(sourceBounds);
         double zoom = this.manager.view.getZoom();
         // Used to undo the view zoom so the buffer and the outline keep a fixed size in screen
         // pixels.
         double inverseZoom = 1.0D / zoom;
         // At magnification 1 nothing is drawn inside the lens; only the outline is painted.
         if(this.magnification != 1.0D) {
            Shape oldClip = g.getClip();
            AffineTransform oldTransform = g.getTransform();
            boolean paintDirectly = true;
            if(this.manager.view.getClientProperty("MagnifierViewMode.noDoubleBuffering") == null) {
               g.translate(sourceBounds.getX(), sourceBounds.getY());
               int radius = this.radius;
               int size = 2 * radius;
               // The buffer is 2*radius pixels square, for example 200 by 200 for radius 100. A
               // larger existing buffer is kept, and only its top-left part is used.
               if(this.buffer == null || this.buffer.getWidth() < size || this.buffer.getHeight() < size) {
                  this.buffer = this.createBuffer(g, size, size);
               }

               Graphics2D bufferGraphics = this.buffer.createGraphics();
               bufferGraphics.addRenderingHints(g.getRenderingHints());
               bufferGraphics.setClip(0, 0, size, size);
               this.gatherItems();
               GraphSelectionModel model = this.manager.getSelectionModel();
               this.renderer.setGraph(model);
               this.renderer.setSize(size, size);
               // The buffer is in screen pixels, so the lens renderer needs the view zoom times
               // the magnification, centered on center.
               this.renderer.setZoom(this.magnification * zoom);
               this.renderer.setCenter(this.center.x, this.center.y);
               this.renderer.paint(bufferGraphics);
               model.render(this.renderer);
               this.drainItems();
               bufferGraphics.dispose();
               int radiusSquared = radius * radius;
               if(!flag || size <= 0) {
                  // clear every pixel outside the lens circle
                  for(int x = 0; x < size; ++x) {
                     for(int y = 0; y < size; ++y) {
                        // For radius 100 and x = 50, rows 0 to 13 are cleared and row 14 is
                        // inside, so y jumps to 186; after the increment, rows 187 to 199 are
                        // cleared. Each column therefore tests only its corner pixels plus one
                        // inside pixel.
                        int dx = x - radius;
                        int dy = y - radius;
                        if(dx * dx + dy * dy > radiusSquared) {
                           // The value has a zero alpha byte, so in the buffers createBuffer
                           // makes, these pixels become transparent and the graph behind shows
                           // through.
                           this.buffer.setRGB(x, y, 16777215);
                        } else {
                           // the run up to the mirrored position lies inside the circle
                           y = Math.max(y, size - y);
                        }
                     }
                  }

                  // Scaling by 1/zoom makes the 2*radius pixel image cover 2*radius/zoom world
                  // units, the size of getSourceBounds, starting at the corner translated to
                  // above.
                  g.scale(inverseZoom, inverseZoom);
                  g.drawImage(this.buffer, 0, 0, size, size, 0, 0, size, size, null);
                  paintDirectly = flag;
               }
            }

            if(paintDirectly) {
               // Without the buffer, the circle is enforced by clipping instead of by cleared
               // pixels.
               g.clip(lens);
               g.translate(sourceBounds.getX(), sourceBounds.getY());
               this.paintMagnified(g);
            }

            // Restored so the outline is drawn in the view's own coordinates around the lens.
            g.setTransform(oldTransform);
            g.setClip(oldClip);
         }

         g.setColor(Color.BLACK);
         // A stroke of 1.5/zoom world units appears 1.5 pixels wide at any zoom.
         g.setStroke(new BasicStroke((float)(1.5D * inverseZoom)));
         g.draw(lens);
         g.dispose();
      }
   }

   /**
    * The graphics already carries the view zoom, so the lens renderer gets only the magnification.
    * Its size is the lens diameter in world units, 2*radius/zoom, for example 100 for radius 100
    * at zoom 2.
    */
   private void paintMagnified(Graphics2D graphics) {
      this.gatherItems();
      GraphSelectionModel model = this.manager.getSelectionModel();
      this.renderer.setGraph(model);
      double extraHeight = 20.0D / this.manager.view.getZoom();
      this.renderer.setSize((int)((double)(2 * this.radius) / this.manager.view.getZoom()), (int)((double)(2 * this.radius) / this.manager.view.getZoom()));
      this.renderer.setZoom(this.magnification);
      this.renderer.setCenter(this.center.x, this.center.y);
      this.renderer.setSize((int)((double)(2 * this.radius) / this.manager.view.getZoom()), (int)((double)(2 * this.radius) / this.manager.view.getZoom() + extraHeight));
      this.renderer.paint(graphics);
      model.render(this.renderer);
      this.drainItems();
   }

   /**
    * Radius is in screen pixels, so it is divided by the zoom: radius 100 at zoom 2 around center
    * (300, 200) gives the square (250, 150, 100, 100).
    */
   public Rectangle2D getSourceBounds() {
      Rectangle2D.Double bounds = new Rectangle2D.Double();
      double halfSize = (double)this.radius / this.manager.view.getZoom();
      bounds.setFrame(this.center.x - halfSize, this.center.y - halfSize, 2.0D * halfSize, 2.0D * halfSize);
      return bounds;
   }

   /**
    * Every view item except the one MagnifierManager.getItem returns for the manager is pushed and
    * hidden in the lens renderer. drainItems must follow each call, or the items stay hidden and
    * pile up on the stack.
    */
   public void gatherItems() {
      boolean flag = GraphBase.DISTANCE_EXCLUSIVE;

      for(PaintableItem item : (Collection<PaintableItem>)this.manager.view.getItems()) {
         if(item == MagnifierManager.getItem(this.manager)) {
            continue;
         }

         this.pendingItems.push(item);
         this.renderer.hide(item);
         if(flag) {
            break;
         }
      }

   }

   /**
    * Pops until empty, so each item pushed by gatherItems is shown again, in reverse order.
    */
   public void drainItems() {
      boolean flag = GraphBase.DISTANCE_EXCLUSIVE;

      while(!this.pendingItems.isEmpty()) {
         PaintableItem item = (PaintableItem)this.pendingItems.pop();
         this.renderer.show(item);
         if(flag) {
            break;
         }
      }

   }

   /**
    * The same square as getSourceBounds, set into an integer Rectangle.
    */
   public Rectangle getBounds() {
      Rectangle bounds = new Rectangle();
      bounds.setFrame(this.getSourceBounds());
      return bounds;
   }

   public void setCenter(LabelPlacement center) {
      this.center = center;
   }

   public LabelPlacement getCenter() {
      return this.center;
   }

   public int getRadius() {
      return this.radius;
   }

   /**
    * Takes effect on the next paint. A larger radius also makes the next buffered paint allocate a
    * bigger buffer.
    */
   public void setRadius(int radius) {
      this.radius = radius;
   }

   public double getMagnification() {
      return this.magnification;
   }

   public void setMagnification(double magnification) {
      this.magnification = magnification;
   }

   /**
    * Prefers a translucent image compatible with the device configuration and otherwise falls back
    * to a TYPE_INT_ARGB image, so the buffer has an alpha channel either way.
    */
   private BufferedImage createBuffer(Graphics2D graphics, int width, int height) {
      GraphicsConfiguration configuration = graphics.getDeviceConfiguration();
      if(configuration != null) {
         return configuration.createCompatibleImage(width, height, 3);
      }

      return new BufferedImage(width, height, 2);
   }
}
