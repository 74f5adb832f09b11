/*
 * Works out which region of a GraphRenderer needs redrawing after a change. Callers register
 * paintable items, nodes and edges. computeBounds measures each one, keeps those overlapping the
 * visible world area, merges them with the total kept from the previous pass and pads the result,
 * and updateView hands that region to the view. handleEvent drives updateView, and event types 3
 * and 4 discard the remembered total, so the next update refreshes the whole view.
 */
package graph.view;

import graph.input.InteractiveMode;
import graph.input.ViewEvent;
import graph.input.ViewEventListener;
import app.reflect.ItemIterator;
import graph.util.GeometryUtils;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class BoundsTracker implements ViewEventListener {
   private PaintableList items;
   private List nodes;
   private List edges;
   /**
    * Total bounds of the visible elements from the last computeBounds pass. Null means unknown,
    * which makes updateView refresh the whole view and makes computeBounds use the visible area in
    * its place.
    */
   private Rectangle2D.Double cachedBounds;
   /**
    * While true, updateView skips region tracking, refreshes the whole view and keeps the total
    * discarded.
    */
   private boolean locked;
   private final GraphRenderer view;

   public BoundsTracker(GraphRenderer view) {
      this.view = view;
      this.cachedBounds = null;
      this.locked = false;
      this.items = new PaintableList();
      this.nodes = new ArrayList();
      this.edges = new ArrayList();
   }

   public GraphRenderer getView() {
      return this.view;
   }

   public void addItem(PaintableItem item) {
      if(item != null) {
         this.items.add(item);
      }

   }

   public void removeItem(PaintableItem item) {
      if(item != null) {
         this.items.remove(item);
      }

   }

   /**
    * Nulls are ignored. The lists are ArrayLists, so the same edge or node can be added twice, and
    * each remove call takes out only one occurrence.
    */
   public void addEdge(Edge edge) {
      if(edge != null) {
         this.edges.add(edge);
      }

   }

   public void removeEdge(Edge edge) {
      if(edge != null) {
         this.edges.remove(edge);
      }

   }

   public void addNode(GraphBase node) {
      if(node != null) {
         this.nodes.add(node);
      }

   }

   public void removeNode(GraphBase node) {
      if(node != null) {
         this.nodes.remove(node);
      }

   }

   /**
    * Leaves cachedBounds as it is, so the next update still merges with the area the cleared
    * elements covered.
    */
   public void clearAll() {
      this.nodes.clear();
      this.edges.clear();
      this.items.clear();
   }

   public void handleEvent(ViewEvent event) {
      boolean flag = GraphBase.DISTANCE_EXCLUSIVE;
      switch(event.getType()) {
      // Type 0 triggers an update. When it comes from an InteractiveMode that is both pressed and
      // dragging, the interaction state is marked adjusting for the duration of updateView.
      case 0: {
         Object source = event.getSource();
         boolean dragging = source instanceof InteractiveMode && ((InteractiveMode)source).isDragging() && ((InteractiveMode)source).isPressed();
         // The previous adjusting value is saved and put back afterwards rather than reset to
         // false, so an adjustment already in progress is not ended here.
         boolean wasAdjusting = this.view.getInteractionState().isAdjusting();
         if(dragging) {
            this.view.getInteractionState().setAdjusting(true);
         }

         this.updateView();
         if(dragging) {
            this.view.getInteractionState().setAdjusting(wasAdjusting);
            if(flag) {
               break;
            }
         }

         return;
      }
      // Types 3 and 4 only discard the remembered total; other types are ignored.
      case 3:
         break;
      case 4:
         this.invalidateBounds();
         return;
      default:
         return;
      }

      this.invalidateBounds();
      if(!flag) {
         return;
      }

      this.invalidateBounds();
   }

   public void invalidateBounds() {
      this.cachedBounds = null;
   }

   public void repaintView() {
      this.view.refresh();
   }

   /**
    * Three outcomes: when locked, a full refresh; when no total is remembered, a full refresh
    * after computeBounds primes cachedBounds; otherwise the padded region goes to view.setBounds.
    */
   public void updateView() {
      if(this.locked) {
         this.view.refresh();
         this.invalidateBounds();
         return;
      }

      if(this.cachedBounds == null) {
         this.computeBounds();
         this.view.refresh();
         if(!GraphBase.DISTANCE_EXCLUSIVE) {
            return;
         }
      }

      Rectangle2D.Double bounds = this.computeBounds();
      // Padding turns any zero-or-larger width and height into at least 20, so only a region left
      // with negative width or height is skipped here.
      if(bounds.width > 0.0D && bounds.height > 0.0D) {
         this.view.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
      }

   }

   public boolean isLocked() {
      return this.locked;
   }

   /**
    * Either way the total is discarded, so a total from before the change of mode is never merged
    * afterwards.
    */
   public void setLocked(boolean locked) {
      this.locked = locked;
      this.invalidateBounds();
   }

   /**
    * Converts the view's pixel corners (0,0) and (width,height) into world coordinates to get the
    * visible rectangle, then measures items, nodes and edges in that order. Each element is
    * measured into a scratch rectangle reset to width and height -1. An element that adds nothing
    * stays empty, and Rectangle2D.intersects is false for empty rectangles, so such elements are
    * left out of the total, as is anything off-screen.
    */
   private Rectangle2D.Double computeBounds() {
      boolean flag = GraphBase.DISTANCE_EXCLUSIVE;
      double left = this.view.toWorldX(0);
      double top = this.view.toWorldY(0);
      Rectangle2D.Double visible = new Rectangle2D.Double(left, top, this.view.toWorldX(this.view.getWidth()) - left, this.view.toWorldY(this.view.getHeight()) - top);
      Rectangle2D.Double bounds = new Rectangle2D.Double();
      Rectangle2D.Double total = new Rectangle2D.Double();
      total.setRect(0.0D, 0.0D, -1.0D, -1.0D);
      ItemIterator iterator = this.items.itemIterator();
      int index = 0;

      while(iterator.hasNext()) {
         bounds.setRect(0.0D, 0.0D, -1.0D, -1.0D);
         this.includeItemBounds((PaintableItem)iterator.next(), bounds);
         boolean intersects = visible.intersects(bounds);
         if(flag) {
            index = intersects ? 1 : 0;
            break;
         }

         if(intersects) {
            GeometryUtils.union(total, bounds, total);
         }

         iterator.advance();
      }

      int nodeCount = this.nodes.size();
      int limit;

      while(true) {
         if(index >= nodeCount) {
            index = 0;
            limit = this.edges.size();
            break;
         }

         GraphBase node = (GraphBase)this.nodes.get(index);
         bounds.setRect(0.0D, 0.0D, -1.0D, -1.0D);
         this.includeNodeBounds(node, bounds);
         boolean intersects = visible.intersects(bounds);
         if(flag) {
            limit = intersects ? 1 : 0;
            break;
         }

         if(intersects) {
            GeometryUtils.union(total, bounds, total);
         }

         ++index;
      }

      boolean finished = true;

      while(index < limit) {
         Edge edge = (Edge)this.edges.get(index);
         bounds.setRect(0.0D, 0.0D, -1.0D, -1.0D);
         this.includeEdgeBounds(edge, bounds);
         boolean intersects = visible.intersects(bounds);
         if(flag) {
            finished = false;
            break;
         }

         if(intersects) {
            GeometryUtils.union(total, bounds, total);
         }

         ++index;
      }

      if(finished) {
         // With no earlier total, the whole visible area is used in its place, so the first region
         // computed covers everything on screen.
         if(this.cachedBounds == null) {
            this.cachedBounds = visible;
         }

         // combine with the previous bounds so that vacated areas get repainted too
         GeometryUtils.union(this.cachedBounds, total, bounds);
         GeometryUtils.intersect(visible, bounds, bounds);
      }

      if((!finished || bounds.width >= 0.0D) && bounds.height >= 0.0D) {
         // Grows the region by 10 world units on each side; for example (100, 50, 30, 40) becomes
         // (90, 40, 50, 60).
         bounds.x -= 10.0D;
         bounds.y -= 10.0D;
         bounds.width += 20.0D;
         bounds.height += 20.0D;
      }

      // The raw total of this pass, not the padded region, is kept for merging next time.
      this.cachedBounds = total;
      return bounds;
   }

   /**
    * Subclasses can override these three hooks to change how each kind of element contributes to
    * the region.
    */
   protected void includeItemBounds(PaintableItem item, Rectangle2D bounds) {
      GeometryUtils.union(item.getBounds(), bounds, bounds);
   }

   protected void includeEdgeBounds(Edge edge, Rectangle2D bounds) {
      edge.includeBounds(bounds);
   }

   protected void includeNodeBounds(GraphBase node, Rectangle2D bounds) {
      node.includeBounds(bounds);
   }
}
