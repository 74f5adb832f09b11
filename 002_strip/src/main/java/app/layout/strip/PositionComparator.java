package app.layout.strip;

import java.util.Comparator;

/**
 * Orders sweep line entries by position; equal positions go to the tie breaker, if any.
 */
class PositionComparator implements Comparator<Object> {
  private final Comparator<Object> tieBreaker;

  PositionComparator(Comparator<Object> tieBreaker) {
    this.tieBreaker = tieBreaker;
  }

  public int compare(Object a, Object b) {
    int c = Double.compare(((Sample) a).position, ((Sample) b).position);
    return c != 0 || tieBreaker == null ? c : tieBreaker.compare(a, b);
  }
}
