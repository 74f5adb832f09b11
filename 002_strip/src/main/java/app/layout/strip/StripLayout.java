package app.layout.strip;

import app.base.GraphNode;
import app.base.LinkNode;
import app.base.NodeIterator;
import app.base.PathList;
import app.base.PortRef;
import app.base.RouteIterator;
import app.geom.GeomUtil;
import app.geom.Point2;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Strip layout. The result of the core layouter is cut along the x axis into
 * columns, which are then placed beneath each other. Edges that cross from one
 * column to another are routed around the columns in between.
 * <p>
 * The width of the columns is either the fixed target width or it is searched
 * so that the result comes close to the requested aspect ratio (width÷height).
 * </p>
 * <p>
 * The layout can be customized with the parameters
 * {@link #setEdgeSpacing(double) edgeSpacing}, {@link #setTransposed(boolean) transposed},
 * {@link #setStagger(boolean) stagger} and {@link #setMargin(double) margin}.
 * The <code>margin</code> is the distance between a column and the edge sections
 * routed around it. With <code>stagger</code> every second column is mirrored.
 * The <code>edgeSpacing</code> is the distance between neighboring edge tracks.
 * With <code>transposed</code> the graph is transformed before the strip layout
 * runs and transformed back afterwards.
 * </p>
 */
public class StripLayout extends LayoutBase
{
 
  //distance between a column and the edge sections routed around it
  private double margin = 10;

	/**
	 * By default every second column is mirrored.
	 */
	private boolean stagger = true;

	/**
	 * By default, the layout will try to create an aspect ratio close to the requested one.
	 * If fixedWidth is set to true, the requested targetWidth
	 * will always be used instead of the aspect ratio.
	 */
	private boolean fixedWidth = false;

	/**
	 * This is the requested width÷height, used only while fixedWidth is false.
	 */
	private double aspectRatio = 1.0;

	/**
	 * This is the column width used when fixedWidth is set; buildColumns raises narrower available
	 * widths to 100.
	 */
	private double targetWidth = 500.0;

	/**
	 * true: the graph is transformed before the layout and transformed back afterwards.
	 */
	private boolean transposed = false;

	double edgeSpacing = 5;

  public double getEdgeSpacing () {
    return this.edgeSpacing;
  }

  public void setEdgeSpacing (double spacing) {
    if (spacing < 0)
      throw new IllegalArgumentException("Negative edge spacing: " + spacing);
    this.edgeSpacing = spacing;
  }

  public void setTransposed(boolean transposed) {
    this.transposed = transposed;
  }

  public boolean getTransposed() {
    return this.transposed;
  }

  public double getMargin () {
    return this.margin;
  }

  public void setMargin (double margin) {
    if (margin < 0)
      throw new IllegalArgumentException();
    this.margin = margin;
  }

  public boolean getStagger () {
    return this.stagger;
  }
  
  /**
   * true: do not optimize the width or height of the layout to match the aspect ratio. Default is false.
   * @param fixedWidth
   */
  public void setFixedWidth(boolean fixedWidth) {
    this.fixedWidth = fixedWidth;
  }

  public boolean getFixedWidth() {
    return this.fixedWidth;
  }

  public double getAspectRatio() {
    return this.aspectRatio;
  }

  public void setAspectRatio(double aspectRatio) {
    // The ratio must be positive, since it is inverted when transposed and compared with
    // width÷height.
    if (aspectRatio <= 0) 
      throw new IllegalArgumentException();
    this.aspectRatio = aspectRatio;
  }
  /**
   * Get the target width.
   * @return
   */
  public double getTargetWidth () {
    return this.targetWidth;
  }

  public void setTargetWidth (double width) {
    this.targetWidth = width;
  }

  public void setStagger (boolean stagger) {
    this.stagger = stagger;
  }

  //=========================== LAYOUT ============================/
  public boolean canLayout (LayoutGraph graph) {
    // Without a core layouter every graph is accepted.
    if (getCoreLayouter() != null)
      if (!getCoreLayouter().canLayout(graph))
        return false;
    return true;
  }
  
  public void doLayout (LayoutGraph graph) {
    //run the core layouter first
    if (getCoreLayouter() != null && graph != null)
      getCoreLayouter().doLayout(graph);

    //Return if the graph does not contain any nodes.
    if (graph == null || graph.nodeCount() <= 0) {
      return;
    }
    double dynAspectRatio = this.aspectRatio;
    LayerSide transposeInLayerSide = null;
    LayerSide transposeOutLayerSide = null;

    if (this.transposed) {
      transposeInLayerSide = new LayerSide((byte) 2);
      transposeOutLayerSide = new LayerSide((byte) 1);
      transposeInLayerSide.apply(graph);
      transposeOutLayerSide.apply(graph);
      // Transposing swaps width and height, so the requested ratio is inverted: 2.0 becomes 0.5.
      dynAspectRatio = 1.0
      / this.aspectRatio;
    }

    Rectangle r = graph.getBoundingBox();
    // A zero height yields an infinite ratio. An empty box yields NaN, which fails the test below,
    // so such a graph is split only with fixedWidth.
    double graphAspectRatio = (((double) r.width)
      / ((double) r.height));

    PositionComparator positionComparator = new PositionComparator(null);

    //only split into strips for a fixed width or if the graph is wider than requested
    if (this.fixedWidth || dynAspectRatio < graphAspectRatio) {
      // This is indexed by edge index and filled by buildNodeChains only once more than one stripe
      // is found.
      LevelEntry[][] levels = new LevelEntry[graph.edgeCount()][];
      PathList sweepLine = collectEntries(graph, levels);

      sweepLine.sort(positionComparator);

      //first run the sweep line algorithm to find all stripes
      List stripes = new ArrayList();
      int openStripes = 0;
      double fromPos = ((SpanEndpoint) sweepLine.first()).position;
      OpenSpan spot = null;
      // Stripes are maximal x ranges covered by overlapping node spans; openStripes counts the
      // spans currently open.
      for (LinkNode it = sweepLine.firstCell(); it != null; it = it.next()) {
        SpanEndpoint ep = (SpanEndpoint) it.getValue();
        if (ep.start) {
          //no stripe is open: a new stripe starts here
          if (openStripes == 0) {
            spot = new OpenSpan(ep.position, true);
            // The marker is inserted before the current cell, behind the sweep, so the loop does
            // not visit it.
            sweepLine.insertBefore(spot, it);
            fromPos = ep.position;
          }
          openStripes++;
        } else {
          openStripes--;
          //this is the last open node: now we know where the stripe stops. Set its end.
          if (openStripes == 0) {
            spot.end = ep.position;
            spot = null;
            //mark the end of the stripe in the sweep line
            it = sweepLine.insertAfter(new OpenSpan(ep.position, false), it);
            stripes.add(new double[] { fromPos, ep.position});
          }
        }
      }

      // A single stripe means there is no gap between nodes along x, and nothing is moved.
      if (stripes.size() > 1) {
        //create an entry for the source, every bend and the target of each edge
        buildNodeChains(graph, levels, sweepLine);

        sweepLine.sort(positionComparator);

        //build the columns
        Column[] columns = new Column[graph.nodeArraySize()];
        Column[] last = null;
        if (this.fixedWidth) {
          last = buildColumns(sweepLine, levels, columns, this.targetWidth);
        } else {
          last = searchLayout(sweepLine, levels, columns, dynAspectRatio);
        }
        // The order of these steps matters. linkColumns needs the node columns set here.
        // computeCrossings needs the entries linkColumns inserts, so that consecutive entries lie
        // in the same or adjacent columns. assignTracks needs the segments and crossing y values
        // from computeCrossings.
        insertBendNodes(graph, columns, levels);
        linkColumns(graph, levels, last);

        computeCrossings(graph, levels);
        assignTracks(last);
        // computeSpans runs only after assignTracks has set the crossing y values and widened the
        // bounds. It writes the dx and dy offsets that applyOffsets and connectEdges read, and its
        // track counts go to connectEdges.
        connectEdges(graph, levels, last, computeSpans(last));

        applyOffsets(last, graph);

        new ColumnPlacer().doLayout(graph);
      }
    }
    if (this.transposed) {
      //undo the transformations in reverse order
      transposeOutLayerSide.undo(graph);
      transposeInLayerSide.undo(graph);
    }
  }
  
  /*
   * Searches by bisection for the column width whose layout comes closest
   * to the requested aspect ratio and returns the columns built with it.
   */
  private Column[] searchLayout (PathList sweepLine,
    LevelEntry[][] levels, Column[] previous, double dynamicAspectRatio) {

    // buildColumns raises any available width below 100 to 100, so this trial effectively uses
    // columns 100 wide.
    double minLayoutWidth = 50;
    Column[] layout = buildColumns(sweepLine, levels, previous, minLayoutWidth);
    Rectangle2D.Double br = computeBounds(layout);

    double minLayoutAspect = br.width / br.height;


    if (dynamicAspectRatio < minLayoutAspect) {
      //even the narrowest layout is wider than requested
      return layout;
    }

    // The entries are sorted by position, so this is the whole x extent, and the widest trial is
    // 1000 larger than that.
    double maxLayoutWidth = ((Sample) sweepLine.lastCell().getValue()).position
      - ((Sample) sweepLine.firstCell().getValue()).position + 1000;

    layout = buildColumns(sweepLine, levels, previous, maxLayoutWidth);
    br = computeBounds(layout);

    double maxLayoutAspect = br.width / br.height;
    if (dynamicAspectRatio > maxLayoutAspect) {
      //even the widest layout is narrower than requested
      return layout;
    }
    double next;

    //from here on maxLayoutAspect holds the aspect ratio of the best width found
    if (Math.abs(minLayoutAspect / dynamicAspectRatio - 1) < Math.abs(maxLayoutAspect / dynamicAspectRatio - 1)) {
      next = minLayoutWidth;
      maxLayoutAspect = minLayoutAspect;
    } else {
      next = maxLayoutWidth;
    }
    // best keeps the width to rebuild at the end, because after the loop layout holds the columns
    // of the last trial, not of the best one.
    double best = next;

    // At most 20 rounds are run, and the loop also stops once the interval is narrower than 10.
    for (int i = 0; i < 20; i++) {
      //try the middle of the remaining interval
      next = 0.5 * maxLayoutWidth + 0.5 * minLayoutWidth;

      layout = buildColumns(sweepLine, levels, previous, next);

      br = computeBounds(layout);

      double nextLayoutAspect = br.width / br.height;

      // The error is relative. For a requested 2.0, aspect 1.5 scores 0.25 and aspect 3.0 scores
      // 0.5, so 1.5 wins.
      if (Math.abs(nextLayoutAspect / dynamicAspectRatio - 1) < Math.abs(maxLayoutAspect / dynamicAspectRatio - 1)) {
        best = next;
        maxLayoutAspect = nextLayoutAspect;
      }

      // A layout wider than requested means the column width is too large, so the upper bound
      // moves down; otherwise the lower bound moves up.
      if (nextLayoutAspect > dynamicAspectRatio) {
        maxLayoutWidth = next;
      } else {
        minLayoutWidth = next;
      }
      if ((maxLayoutWidth - minLayoutWidth) < 10) {
        break;
      }
    }

    //finally build with the best found width
    return buildColumns(sweepLine, levels, previous, best);

  }

  /**
   * This measures the layout these columns would give. Each column is moved by the offsets
   * computeSpans sets, widened by its tracks and joined into one rectangle.
   */
  private Rectangle2D.Double computeBounds (Column[] columns) {
    //compute number of tracks each column has
    int[] segCnt = computeSpans(columns);
    Rectangle2D.Double o = new Rectangle2D.Double(0, 0, -1, -1);
    Rectangle2D.Double c = null;
    for (int i = 0; i < columns.length; ++i) {
      Column col = columns[i];
      c = (Rectangle2D.Double) col.bounds.clone();
      c.x += col.dx;
      c.y += col.dy;
      int s = segCnt[i];

      // s tracks take edgeSpacing * s + margin, so 3 tracks, spacing 5 and margin 10 add 25. With
      // stagger, odd columns are mirrored and their tracks lie to their left, so x moves left as
      // well.
      if (s > 0) {
        if (!(this.stagger)) {
          c.width += this.edgeSpacing * s + this.margin;
        } else if ((i & 1) == 1) {
          c.x -= this.edgeSpacing * s + this.margin;          
          c.width += this.edgeSpacing * s + this.margin;
        } else {
          c.width += this.edgeSpacing * s + this.margin;
        }
      }
      // Without stagger, the tracks of the previous column also need room beside this one.
      if (i > 0 && !(this.stagger)) {
        int sp = segCnt[i - 1];
        if (sp > 0) {
          if ((i & 1) == 0) {
            c.x -= this.edgeSpacing * sp + this.margin;            
            c.width += this.edgeSpacing * sp + this.margin;
          } else {
            c.width += this.edgeSpacing * sp + this.margin;
          }
        }
      }

      GeomUtil.union(o, c, o);
    }
    // Zeroing the offsets leaves the columns as built; doLayout sets the offsets again through
    // computeSpans.
    for (int i = 0; i < columns.length; ++i) {
      Column col = columns[i];
      col.dy = 0;
      col.dx = 0;
    }
    return o;
  }

  /**
   * Collects the left and the right border of every node along the x axis.
   */
  private PathList collectEntries (LayoutGraph graph, LevelEntry[][] levels) {
    PathList result = new PathList();
    for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
      GraphNode node = it.node();
      NodeGeometry nr = graph.getNodeLayout(node);
      result.add(new SpanEndpoint(node, nr.getX(), true));
      result.add(new SpanEndpoint(node, nr.getX() + nr.getWidth(), false));
    }
    return result;
  }
  
  private void buildNodeChains (LayoutGraph graph,
    LevelEntry[][] levels, PathList sweepLine) {
    for (RouteIterator it = graph.edges(); it.ok(); it.next()) {
      PortRef port = it.edge();
      //one entry for the source, every bend and the target
      LevelEntry[] current = new LevelEntry[graph.getEdgeLayout(port).pointCount() + 2];
      levels[port.index()] = current;
      int count = 0;
      current[count] = new LevelEntry(port, graph.getSourcePoint(port), count, (byte) 0);
      sweepLine.add(current[count]);
      count++;
      PathList assumedPoints = graph.getPoints(port);
      for (LinkNode j = assumedPoints.firstCell(); j != null; j = j.next(), ++count) {
        Point2 assumedP = (Point2) j.getValue();
        current[count] = new LevelEntry(port, assumedP, count, (byte) 1);
        sweepLine.add(current[count]);
      }
      current[count] = new LevelEntry(port, graph.getTargetPoint(port), count, (byte) 2);
      sweepLine.add(current[count]);
    }
  }
  
  private void applyOffsets (Column[] columns, LayoutGraph topology) {
    // computeSpans never sets offsets for column 0, so it is skipped.
    for (int i = 1; i < columns.length; i++) {
      Column col = columns[i];

      if ((i & 1) == 0 || !(this.stagger)) {
        //move the nodes of this column by the column's offset
        double shiftX = col.dx;
        double shiftY = col.dy;
        
        for (LinkNode n = col.nodes.firstCell(); n != null; n = n.next()) {
          GraphNode node = (GraphNode) n.getValue();
          NodeGeometry nr = topology.getNodeLayout(node);
          nr.setLocation(nr.getX() + shiftX, nr.getY()
            + shiftY);
        }
      } else {
        //mirrored column: reflect the nodes within the column bounds
        for (LinkNode j = col.nodes.firstCell(); j != null; j = j.next()) {
          GraphNode node = (GraphNode) j.getValue();
          NodeGeometry nr = topology.getNodeLayout(node);
          // This is a point reflection within the shifted column bounds. With bounds x from 0 to
          // 100 and a node at x 10 of width 20, the node moves to 70 plus dx.
          nr.setLocation(col.bounds.x + col.dx + (col.bounds.getMaxX() - (nr.getX() + nr.getWidth())), col.dy + col.bounds.y + (col.bounds.y
          + col.bounds.height) - (nr.getY() + nr.getHeight()));
          //reflect the port offsets as well
          for (PortRef ref = node.firstInEdge(); ref != null; ref = ref.nextInEdge()) {
            Point2 cur = topology.getTargetPointRel(ref);
            // Negating both parts of the relative offset matches the 180 degree turn of the node.
            topology.setTargetPointRel(ref, new Point2(-cur.x, -cur.y));
          }
          for (PortRef ref = node.firstOutEdge(); ref != null; ref = ref.nextOutEdge()) {
            Point2 cur = topology.getSourcePointRel(ref);
            topology.setSourcePointRel(ref, new Point2(-cur.x, -cur.y));
          }
        }
      }
    }
  }

  /*
   * The columns have their final offsets now, so the edge paths are built.
   */
  private void connectEdges (LayoutGraph topology,
    LevelEntry[][] levels, Column[] columns, int[] segCnt) {
    for (RouteIterator it = topology.edges(); it.ok(); it.next()) {
      PortRef port = it.edge();
      PathList newRouting = new PathList();

      PathList assumedPoints = topology.getPoints(port);
      LevelEntry[] current = levels[port.index()];
      Column w = current[0].column;
      Point2 wPos = topology.getSourcePoint(port);

      // Entry 0 is the source, so bend k pairs with entry k + 1.
      int count = 1;
      for (LinkNode i = assumedPoints.firstCell(); i != null; i = i.next(), ++count) {
        Point2 assumedP = (Point2) i.getValue();
        Column n = current[count].column;
        //connect the previous column with this one, routing around the columns in between
        addBendPoints(n, w, columns, wPos, assumedP, newRouting,
          current[count].track, segCnt);

        // wPos keeps the unmirrored, unshifted point, because addBendPoints interpolates in the
        // coordinates the columns were built in.
        wPos = assumedP;
        w = n;
        if (this.stagger) {
          if ((n.index & 1) == 0) {
            Point2 np = new Point2(assumedP.x + n.dx, assumedP.y+ n.dy);
            newRouting.add(np);
          } else {
            //mirrored column: reflect the bend within the column bounds
            double y = n.dy + n.bounds.y + (n.bounds.y + n.bounds.height - assumedP.y);
            double x = n.bounds.x + n.dx + (n.bounds.getMaxX() - assumedP.x);
            assumedP = new Point2(x, y);
            newRouting.add(assumedP);
          }
        } else {
          Point2 np = new Point2(assumedP.x + n.dx, assumedP.y
            + n.dy);
          newRouting.add(np);
        }
      }
      Point2 newWPos = topology.getTargetPoint(port);

      LevelEntry wEntry = current[current.length - 1];
      Column n = wEntry.column;
      // Bends toward the target are added only when its column differs from that of the last bend
      // or the source.
      if (current[current.length - 1].column != w) {

        addBendPoints(n, w, columns, wPos, newWPos, newRouting,
          wEntry.track, segCnt);
      }

      topology.setPoints(port, newRouting);
    }
  }
  
/**
 * Counts the tracks of every column and computes the offsets that place
 * each column beneath the previous one.
 * 
 * @param columns
 * @return the number of tracks of each column
 */
	private int[] computeSpans (Column[] columns) {

		int[] segCnt = new int[columns.length];

		for (int i = 0; i < columns.length; i++) {
			//number of distinct tracks in this column
			segCnt[i] = countDistinct(columns[i].segments);
		}

		for (int i = 1; i < columns.length; i++) {
			Column prev = columns[i - 1];
			Column c = columns[i];

			// The index matches the position in the array that addBendPoints and computeCrossings
			// index with.
			c.index = i;
			//empty columns keep their offsets
			if (c.bounds.width < 0) {
				continue;
			}

			//x is aligned with the previous column, y is below it
			double x = prev.bounds.x + prev.dx - c.bounds.x;
			double y;
			c.dx = x;
			if (this.stagger) {
				y = prev.bounds.getMaxY() + prev.dy - c.bounds.y + margin;
			} else {
				// Without stagger the tracks of the previous column run below it, so the gap holds
				// them plus a margin on either side. For example, 3 tracks, spacing 5 and margin
				// 10 give 10 + 20 = 30.
				if (segCnt[i - 1] > 0) {
					y = prev.dy + prev.bounds.getMaxY() - c.bounds.y
					+ (segCnt[i - 1] * this.edgeSpacing) - edgeSpacing +  this.margin * 2; 
				} else {
					y = prev.dy + prev.bounds.getMaxY() - c.bounds.y + this.margin;
				}
			}
			c.dy = y;
		}

		// The track shift is added only after all columns were aligned, so it never carries over
		// from one column to the next.
		if (this.stagger) {
			//shift by the tracks of the odd column of each pair
			for (int i = 1; i < columns.length; i++) {
				// Columns 1 and 2 use the tracks of column 1, columns 3 and 4 those of column 3,
				// and so on. Column 0 is never shifted.
				int span = (i & 1) == 1 ? i : i - 1;
				Column c = columns[i];
				if (segCnt[span] > 0) {
					c.dx += segCnt[span] * this.edgeSpacing - edgeSpacing +  this.margin;
				}
			}
		} else {
			//shift each column by the tracks of the previous one
			for (int i = 1; i < columns.length; i++) {
				Column c = columns[i];
				int lastSpan = i - 1;
				if (segCnt[lastSpan] > 0) {
					c.dx += segCnt[lastSpan] * this.edgeSpacing - edgeSpacing +  this.margin;
				}
			}
		}

		return segCnt;
	}
  
  /**
   * Assigns the track numbers to all edge segments in each column.
   */
	private void assignTracks (Column[] columns) {
		for (int i = 0; i < columns.length; i++) {
			Column c = columns[i];
			c.segments.sort(new SegmentComparator(this));
			// Track numbers start at 0. Consecutive segments with equal crossing y share a track,
			// so this relies on the sort placing equal values next to each other.
			int currentTrack = -1;
			double lastY = Double.MAX_VALUE;
			double maxY = -Double.MAX_VALUE;
			double minY = Double.MAX_VALUE;
			for (LinkNode it = c.segments.firstCell(); it != null; it = it.next()) {
				LevelEntry l = (LevelEntry) it.getValue();
				if (lastY != l.crossingY) {
					currentTrack++;
					lastY = l.crossingY;
				}
				l.track = currentTrack;
				maxY = Math.max(maxY, l.crossingY);
				minY = Math.min(minY, l.crossingY);
			}
    // The zero-width rectangles at the borders stretch the bounds of this column and the next one
    // over the range of crossing y values. This makes the bounds used for offsets and routing
    // cover every crossing.
    if (c.segments.size() > 0) {
        // extend the column bounds to cover the crossing points of its segments
        if (i > 0) {
          GeomUtil.union(c.bounds,
            new Rectangle2D.Double(columns[i - 1].end, minY, 0, maxY - minY),
            c.bounds);
          GeomUtil.union(c.bounds,
            new Rectangle2D.Double(c.end, minY, 0, maxY - minY),
            c.bounds);
        } else {
          GeomUtil.union(c.bounds,
            new Rectangle2D.Double(c.end, minY, 0, maxY - minY),
            c.bounds);
        }
        if ( i < columns.length -1) {
          GeomUtil.union(columns[i + 1].bounds,
            new Rectangle2D.Double(c.end, minY, 0, maxY - minY),
            columns[i + 1].bounds);        	
        }
      }
    }
  }
  
  /**
   * Computes the crossing positions of all edge segments that leave a column.
   */
	private void computeCrossings (LayoutGraph g, LevelEntry[][] levels) {
		for (RouteIterator it = g.edges(); it.ok(); it.next()) {
			PortRef e = it.edge();
			LevelEntry[] current = levels[e.index()];
			LevelEntry last = current[0];
			for (int i = 1; i < current.length; i++) {
				LevelEntry me = current[i];
				int mePos = me.column.index;
				int lastPos = last.column.index;
				int span = mePos - lastPos;
				if (span != 0) {
					Point2 lastPoint = LevelEntry.pointOf(last);
					Point2 mePoint = LevelEntry.pointOf(me);
					//the column on the left of the crossing
					Column inter = (span > 0 ? last.column : me.column);
					me.crossingY = interpolateY(mePoint, lastPoint, inter);
					inter.segments.add(me);
				}
				last = me;
			}
		}
	}
  
  /*
   * Adds an intermediate entry to each edge for every column it skips.
   */
	private void linkColumns (LayoutGraph graph, LevelEntry[][] levels, Column[] columns) {
		for (RouteIterator it = graph.edges(); it.ok(); it.next()) {
			PortRef e = it.edge();
			LevelEntry[] current = levels[e.index()];
			LevelEntry last = current[0];
			for (int i = 1; i < current.length; i++) {
				LevelEntry cur = current[i];
				int span = cur.column.index - last.column.index;
				// One entry is inserted per skipped column, so a span of 3 inserts 2 entries.
				// Afterwards every pair of consecutive entries lies in the same or adjacent
				// columns.
				for (int k = span; k > 1 || k < -1; k += (span > 0) ? -1 : 1) {
					if (span > 0) {
						List current2 = new ArrayList(Arrays.asList(current));
						Column w = columns[last.column.index + 1];
						Point2 lastPoint = LevelEntry.pointOf(last);
						Column n = last.column;
						double y = interpolateY(LevelEntry.pointOf(cur), lastPoint, n);
						// The new entry sits on the border at the end of the left column, with the
						// segment's y there, and belongs to the column the edge enters next.
						Point2 assumedP = new Point2(n.end, y);
						current2.add(i, last = new LevelEntry(e, assumedP, i, (byte) 1));
						last.column = w;
						PathList points = graph.getPoints(e);
						// The graph's point list has no source point, so entry i corresponds to
						// point i - 1.
						points.add(i - 1, assumedP);
						graph.setPoints(e, points);

						// The entries after the insertion get their new array position as index.
						for (int c = i + 1; c < current2.size(); ++c) {
							LevelEntry.setIndex((LevelEntry) current2
								.get(c), c);
						}
						current = (LevelEntry[]) current2.toArray(new LevelEntry[current2.size()]);
						levels[e.index()] = current;
						// This moves i past the inserted entry, so it points at cur again.
						i++;
					} else {
						List current2 = new ArrayList(Arrays.asList(current));
						Column w = columns[last.column.index - 1];
						Point2 lastPoint = LevelEntry.pointOf(last);
						double y = interpolateY(LevelEntry.pointOf(cur), lastPoint, w);
						Point2 assumedP = new Point2(w.end, y);
						current2.add(i, last = new LevelEntry(e, assumedP, i, (byte) 1));
						last.column = w;
						PathList points = graph.getPoints(e);
						points.add(i - 1, assumedP);
						graph.setPoints(e, points);
						for (int c = i + 1; c < current2.size(); ++c) {
							LevelEntry.setIndex((LevelEntry) current2.get(c), c);
						}
						current = (LevelEntry[]) current2.toArray(new LevelEntry[current2.size()]);
						levels[e.index()] = current;
						i++;
					}
				}
				last = current[i];
			}
		}
	}
	
	/*
	 * Assigns the column of each node to the first and last entries of its edges.
	 */
	private void insertBendNodes (LayoutGraph graph, Column[] columns, LevelEntry[][] levels) {
		for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
			GraphNode n = it.node();
			Column c = columns[n.index()];
			for (PortRef e = n.firstInEdge(); e != null; e = e.nextInEdge()) {
				LevelEntry[] current = levels[e.index()];
				current[current.length - 1].column = c;
			}
			for (PortRef e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
				LevelEntry[] current = levels[e.index()];
				current[0].column = c;
			}
		}
	}
  
  /**
   * Builds the columns from scratch with a sweep line: a new column is
   * started as soon as the current one would exceed the given width.
   * 
   * @param sweepLine
   *            the sorted entries, the position is used as key.
   * @param levels
   * @param lastColumns
   *            as parameter just passed through
   * @param currentWidth
   */
  private Column[] buildColumns (PathList sweepLine,
    LevelEntry[][] levels, Column lastColumns[], double currentWidth) {
    ArrayList columns = new ArrayList();

    double sourcePoint = -Double.MAX_VALUE;
    double targetPoint;

    PathList newRoutes = new PathList();
    PathList dummies = new PathList();

    // This needs a non-empty sweep line sorted by position; doLayout returns early for graphs
    // without nodes.
    double lastC = ((Sample) sweepLine.first()).position;
    targetPoint = lastC;
    double lastJ = 0;
    double currentSpanW = 0;

    Column oldC = new Column(Double.MAX_VALUE);
    columns.add(oldC);

    for (LinkNode i = sweepLine.firstCell(); i != null; i = i.next()) {
      Sample s = (Sample) i.getValue();

      //nothing is open at this position: a new column may start here
      if (sourcePoint < s.position && s.position > targetPoint) {
        int segCnt = countDistinct(dummies);

        //space needed by the tracks of the edges passing this column
        currentSpanW = ( (segCnt > 0) ? (segCnt * this.edgeSpacing) - edgeSpacing + this.margin : 0d); 

        // This is the available width less the track space of the previous and the current column,
        // never below 100. For example, width 500, spacing 5, margin 10, with two tracks before
        // and four now: 500 - 15 - 25 = 460.
        double newWidth = Math.max(currentWidth - lastJ - currentSpanW, 100);
        // A wide gap may close several columns in a row before this sample fits.
        for (;s.position >= lastC + newWidth;) {
          // The closed column keeps lastDummies; later entries are gathered in a new PathList
          // built from it.
          PathList lastDummies = dummies;
          dummies = new PathList(dummies);

          sourcePoint = Math.max(sourcePoint, lastC + newWidth);
          lastJ = currentSpanW;
          lastC = sourcePoint;
          newWidth = Math.max(Math.max(currentWidth - lastJ - currentSpanW, 100), lastC
              - s.getEnd() + 1);

          //close the old column and add a new one
          oldC.dummies = lastDummies;
          oldC.end = sourcePoint;
          oldC = newColumn(oldC, columns, dummies,
            sourcePoint);
        }
        // A sample that starts inside the column but would end past its width starts the next
        // column at its own position. This happens only while the current column has non-negative
        // bounds height; otherwise just lastC moves.
        if (s.position > lastC && s.getEnd() > lastC + newWidth) {
          PathList lastDummies = dummies;
          dummies = new PathList(dummies);

          double nextX = s.position;
          lastJ = currentSpanW;
          lastC = nextX;

          //close the old column and add a new one
          if (oldC.bounds.height >= 0) {

            double newGap = Math.max(
              Math.max(currentWidth - lastJ - currentSpanW, 100), lastC
              - s.getEnd() + 1);
            oldC.dummies = lastDummies;
            oldC.end = nextX;
            oldC = newColumn(oldC, columns, dummies, nextX);

          }
        }
      }
      targetPoint = Math.max(targetPoint, s.getEnd());
      sourcePoint = s.position;
      s.assign(newRoutes, dummies, oldC, levels, lastColumns);
    }
    //close the last column
    oldC.end = sourcePoint;

    return (Column[]) columns.toArray(new Column[columns.size()]);
  }
  
  /**
   * Counts the distinct crossing positions of the given entries; entries
   * without a position are counted individually.
   * 
   * @param dummies
   * @return
   */
  private static int countDistinct (PathList dummies) {
    if (dummies == null)
      return 0;
    PathList t = new PathList(dummies);
    t.sort(new CountComparator());
    int result = 0;
    double last = -Double.MAX_VALUE;

    // Entries whose crossingY is still -Double.MAX_VALUE count once each. Set values count once
    // per distinct value, which needs them in ascending order. For example, 3, 3, 7 and one unset
    // entry give 3.
    for (LinkNode it = t.firstCell(); it != null; it = it.next()) {
      LevelEntry tmp = (LevelEntry) it.getValue();
      if (tmp.crossingY == -Double.MAX_VALUE) {
        result++;
      } else if (tmp.crossingY > last) {
        last = tmp.crossingY;
        result ++;
      }
    }
    return result;
  }

  //add a new column and compute where the open edges cross the border of the last one
  private Column newColumn (Column lastColumn, ArrayList columns,
    PathList dummies, double targetPoint) {
    Column oldC = lastColumn;
    Column c = new Column(Double.MAX_VALUE);
    c.index = columns.size();
    columns.add(c);

    // For each open edge, the y where it crosses the end of the old column is stored. Both
    // columns' bounds are then stretched over the range of these crossings.
    if (dummies.size() > 0) {
      double firstPoint = Double.MAX_VALUE;
      double lastPoint = -Double.MAX_VALUE;
      for (LinkNode i = dummies.firstCell(); i != null; i = i.next()) {
        LevelEntry l = (LevelEntry) i.getValue();
        PortRef edge = LevelEntry.edgeOf(l);
        PathList knots = ((LayoutGraph) edge.getGraph()).getPath(edge);
        Point2 laidPortA = LevelEntry.pointOf(l);
        Point2 neighbourPoint = (Point2) (LevelEntry.typeOf(l) == 0 ? knots
          .get(1) : knots.get(LevelEntry.indexOf(l) + 1));
        double y = interpolateY(laidPortA, neighbourPoint, oldC);
        l.crossingY = y;
        firstPoint = Math.min(firstPoint, y);
        lastPoint = Math.max(lastPoint, y);
      }

      GeomUtil.union(oldC.bounds, new Rectangle2D.Double(
        oldC.end, firstPoint, 1, lastPoint - firstPoint), oldC.bounds);
      c.bounds.setFrame(targetPoint, firstPoint, 1, lastPoint
        - firstPoint);
    }
    return c;
  }

  //y of the line between the two points at the border of the given column
  private double interpolateY (Point2 to, Point2 from, Column parentC) {
    double y;
    // A vertical segment has no slope, so its midpoint y is used. Otherwise the line is evaluated
    // at the column end, which may lie outside the segment. For example, from (0, 0) to (100, 50)
    // at end 40 gives 20.
    if (to.x == from.x) {
      y = 0.5 * (from.y + to.y);
    } else {
      y = from.y + (to.y - from.y) * (parentC.end - from.x)
        / (to.x - from.x);
    }
    return y;
  }
  
  /*
   * Adds the bends of an edge section that leads from one column to another,
   * routed around the columns in between.
   */
	private void addBendPoints (Column source, Column target,
		Column[] columns, Point2 sourceP, Point2 targetP,
		PathList result, int layer, int[] segCnt) {
		// As connectEdges passes them, source is the column of the later point and target that of
		// the earlier one. A positive dist walks forward through the column order.
		int dist = source.index - target.index;
		if (dist != 0) {
			//each track keeps its own distance to the column border
			double edgePadding = (layer * this.edgeSpacing);
			if (dist > 0) {
				for (int i = target.index; i < source.index; ++i) {
					Column w = columns[i];
					// spanSize is (tracks - 1) * edgeSpacing, so track 0 runs farthest out. For
					// example, with 3 tracks and spacing 5, tracks 0, 1 and 2 lie 10, 5 and 0
					// beyond the margin.
					double spanSize = segCnt[i] * this.edgeSpacing - edgeSpacing;
					double y = interpolateY(sourceP, targetP, w);
					Column next = columns[i + 1];		
					Rectangle2D.Double b = w.bounds;
					if (!this.stagger) {
						result.add(new Point2(w.end + w.dx, y + w.dy));
						double right = b.getMaxX() + w.dx + this.margin;
						result.add(new Point2(right + spanSize - edgePadding, y + w.dy));
						double bottomY = w.dy + b.getMaxY() + this.margin + spanSize - edgePadding;
						result.add(new Point2(right + spanSize - edgePadding, bottomY));
						result.add(new Point2(next.bounds.x + next.dx - this.margin - edgePadding, bottomY));
						result.add(new Point2(next.bounds.x + next.dx - this.margin - edgePadding, y + next.dy));
						result.add(new Point2(w.end + next.dx, y + next.dy));
					} else if ((source.index & 1) == 1) {
						//pass along the right side of both columns
						result.add(new Point2(w.end + w.dx, y + w.dy));
						double right = Math.max(w.bounds.getMaxX() + w.dx + this.margin, next.bounds.getMaxX() + next.dx + this.margin);
						result.add(new Point2(right + spanSize - edgePadding, y + w.dy));
						// y is reflected within the bounds of the next column, matching the
						// mirroring applyOffsets applies there.
						double mirroredY = next.dy + next.bounds.y + (next.bounds.y + next.bounds.height - y);
						result.add(new Point2(right + spanSize - edgePadding, mirroredY));
						result.add(new Point2(next.dx + next.bounds.x + (next.bounds.getMaxX() - w.end), mirroredY));
					} else {
						//pass along the left side of both columns
						double topY = b.y + w.dy + (b.y + b.height - y);
						result.add(new Point2(w.bounds.x + w.dx + (b.getMaxX() - w.end), topY));
						double leftX = Math.min(w.bounds.x + w.dx - this.margin, next.bounds.x + next.dx - this.margin);
						result.add(new Point2(leftX - edgePadding, topY));
						double nextY = y + next.dy;
						result.add(new Point2(leftX - edgePadding, nextY));
						result.add(new Point2(w.end + next.dx, nextY));
					}
				}
			} else {
				for (int i = target.index; i > source.index; i--) {
					Column w = columns[i];
					Column prev = columns[i - 1];
					double spanSize = segCnt[i - 1] * this.edgeSpacing - edgeSpacing;
					double y = interpolateY(targetP, sourceP, prev);
					if (this.stagger) {
						Rectangle2D.Double bounds = prev.bounds;
						if ((source.index & 1) == 1) {
							//pass along the left side of both columns
							double bottomY = bounds.y + prev.dy + (bounds.y + bounds.height - y);
							result.add(new Point2(prev.end + w.dx, y + w.dy));
							double x = Math.min(prev.bounds.x + prev.dx, w.bounds.x + w.dx);
							result.add(new Point2(x - this.margin - edgePadding, y + w.dy));
							result.add(new Point2(x - this.margin - edgePadding, bottomY));
							result.add(new Point2(prev.dx + prev.bounds.x + (prev.bounds.getMaxX() - prev.end), bottomY));
						} else {
							//pass along the right side of both columns
							double topY = y + prev.dy;
							double nextY = w.dy + w.bounds.y + (w.bounds.y + w.bounds.height - y);
							double right = Math.max(w.bounds.getMaxX() + w.dx, prev.bounds.getMaxX() + prev.dx);
							result.add(new Point2(w.dx + w.end + w.bounds.getMaxX() - w.end, nextY));
							result.add(new Point2(right + this.margin + spanSize - edgePadding, nextY));
							result.add(new Point2(right + this.margin + spanSize - edgePadding, topY));
							result.add(new Point2(prev.end + prev.dx, topY));
						}
					} else {
						result.add(new Point2(prev.end + w.dx, y + w.dy));
						result.add(new Point2(w.bounds.x + w.dx - this.margin - edgePadding, y + w.dy));
						double bottomY = prev.dy + prev.bounds.getMaxY() + this.margin + spanSize - edgePadding;
						result.add(new Point2(w.bounds.x + w.dx - this.margin - edgePadding, bottomY));
						result.add(new Point2(prev.bounds.getMaxX() + prev.dx + this.margin + spanSize - edgePadding, bottomY));
						result.add(new Point2(prev.bounds.getMaxX() + prev.dx + this.margin + spanSize - edgePadding, y + prev.dy));
						result.add(new Point2(prev.end + prev.dx, y + prev.dy));
					}
				}
			}
		}
	}
}
// end of class StripLayout
