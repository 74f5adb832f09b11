/*
 * Segment handler that reports four coordinates and four points for every input, with double or
 * float arrays and with or without a transform, and finishes a segment by closing the GeneralPath.
 */
package graph.view;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

final class CubicSegmentCounter extends PathSegmentBase {
   public int getCoordCount(double[] coords) {
      return 4;
   }

   public int getCoordCountF(float[] coords) {
      return 4;
   }

   int getCoordCountWithTransform(double[] coords, AffineTransform transform) {
      return 4;
   }

   int getCoordCountWithTransformF(float[] coords, AffineTransform transform) {
      return 4;
   }

   public void closeSegment(GeneralPath path) {
      path.closePath();
   }

   public int getPointCount() {
      return 4;
   }
}
