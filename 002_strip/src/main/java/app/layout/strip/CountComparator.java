package app.layout.strip;

import java.util.Comparator;

/**
 * Orders edge entries by ascending crossing y; unset ones (-Double.MAX_VALUE) come first.
 */
class CountComparator implements Comparator<Object> {
  public int compare(Object a, Object b) {
    return Double.compare(((LevelEntry) a).crossingY, ((LevelEntry) b).crossingY);
  }
}
