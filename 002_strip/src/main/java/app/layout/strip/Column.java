package app.layout.strip;

import app.base.PathList;

import java.awt.geom.Rectangle2D;

/**
 * A vertical cut of the layout. The strip layout moves it by (dx, dy) beneath the previous one.
 */
class Column {
  /** The box of its nodes and points; negative size while empty. */
  Rectangle2D.Double bounds = new Rectangle2D.Double(0, 0, -1, -1);
  /** Where the column ends along the x axis. */
  double end;
  double dx;
  double dy;
  /** Position in the column order. */
  int index;
  final PathList nodes = new PathList();
  /** The edge entries whose segments cross this column's end. */
  final PathList segments = new PathList();
  /** The segments that were open when the column was closed. */
  PathList dummies;

  Column(double end) {
    this.end = end;
  }
}
