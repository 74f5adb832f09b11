package app.layout.strip;

import app.base.PathList;

/**
 * Marks the start or the end of a stripe: a maximal x range covered by overlapping nodes.
 */
class OpenSpan extends Sample {
  final boolean start;
  /** Where the stripe ends; set once the sweep has found it. */
  double end;

  OpenSpan(double position, boolean start) {
    super(position);
    this.start = start;
    this.end = position;
  }

  /** A stripe's start reaches to the stripe's end, so a column never cuts through a stripe. */
  double getEnd() {
    return start ? end : position;
  }

  void assign(PathList newRoutes, PathList dummies, Column column, LevelEntry[][] levels,
      Column[] nodeColumns) {
  }
}
