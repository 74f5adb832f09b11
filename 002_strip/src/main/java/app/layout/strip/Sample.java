package app.layout.strip;

import app.base.PathList;

/**
 * An entry of the sweep line: a position along the x axis that the strip layout visits in order.
 */
abstract class Sample {
  /** Where the sweep line meets this entry. */
  double position;

  Sample(double position) {
    this.position = position;
  }

  /** Where the thing this entry starts ends along the x axis; the position itself by default. */
  double getEnd() {
    return position;
  }

  /**
   * Called when a column sweep reaches this entry.
   *
   * @param newRoutes not used by the entries here
   * @param dummies the edge segments open at the sweep position, kept up to date here
   * @param column the column being filled
   * @param levels the entries of every edge, by edge index
   * @param nodeColumns the column of every node, by node index, filled here
   */
  abstract void assign(PathList newRoutes, PathList dummies, Column column,
      LevelEntry[][] levels, Column[] nodeColumns);
}
