package app.layout.strip;

import java.util.Comparator;

/**
 * Orders the segments of a column by crossing y, so segments that share a y lie next to each
 * other.
 */
class SegmentComparator implements Comparator<Object> {
  SegmentComparator(StripLayout layout) {
  }

  public int compare(Object a, Object b) {
    return Double.compare(((LevelEntry) a).crossingY, ((LevelEntry) b).crossingY);
  }
}
