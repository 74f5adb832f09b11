package app.layout.strip;

import app.base.PathList;
import app.base.PortRef;
import app.geom.GeomUtil;
import app.geom.Point2;

import java.awt.geom.Rectangle2D;

/**
 * One point of an edge path (source, bend or target) on the sweep line. The index is the point's
 * position in the path: 0 is the source.
 */
class LevelEntry extends Sample {
  private final PortRef edge;
  private final Point2 point;
  private int index;
  /** 0 source, 1 bend, 2 target. */
  private final byte type;
  Column column;
  int track;
  /** Where the segment that leaves this point crosses a column border; unset until computed. */
  double crossingY = -Double.MAX_VALUE;

  LevelEntry(PortRef edge, Point2 point, int index, byte type) {
    super(point.x);
    this.edge = edge;
    this.point = point;
    this.index = index;
    this.type = type;
  }

  static Point2 pointOf(LevelEntry l) {
    return l.point;
  }

  static PortRef edgeOf(LevelEntry l) {
    return l.edge;
  }

  static byte typeOf(LevelEntry l) {
    return l.type;
  }

  static int indexOf(LevelEntry l) {
    return l.index;
  }

  static void setIndex(LevelEntry l, int index) {
    l.index = index;
  }

  /**
   * Puts the point into the column and keeps the open segments up to date: the segment from
   * point k to point k + 1 is held by entry k while the sweep is between its two ends.
   */
  void assign(PathList newRoutes, PathList dummies, Column column, LevelEntry[][] levels,
      Column[] nodeColumns) {
    this.column = column;
    GeomUtil.union(column.bounds, new Rectangle2D.Double(point.x, point.y, 0, 0), column.bounds);
    LevelEntry[] chain = levels[edge.index()];
    dummies.remove(this);
    if (index > 0) {
      dummies.remove(chain[index - 1]);
    }
    if (index + 1 < chain.length && chain[index + 1].position > position) {
      dummies.add(this);
    }
    if (index > 0 && chain[index - 1].position > position) {
      dummies.add(chain[index - 1]);
    }
  }
}
