package graph.view;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * One kind of path segment: how many coordinates and points it takes, and how it is closed.
 */
abstract class PathSegmentBase {
  public abstract int getCoordCount(double[] coords);

  public abstract int getCoordCountF(float[] coords);

  abstract int getCoordCountWithTransform(double[] coords, AffineTransform transform);

  abstract int getCoordCountWithTransformF(float[] coords, AffineTransform transform);

  public abstract void closeSegment(GeneralPath path);

  public abstract int getPointCount();
}
