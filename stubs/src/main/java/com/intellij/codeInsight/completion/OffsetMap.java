// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.completion;

import java.util.HashMap;
import java.util.Map;

/** The named offsets of a completion session. */
public class OffsetMap {
  private final Map<OffsetKey, Integer> offsets = new HashMap<>();

  /** The offset of [key]; -1 when it is not set. */
  public int getOffset(OffsetKey key) {
    return offsets.getOrDefault(key, -1);
  }

  public void addOffset(OffsetKey key, int offset) {
    offsets.put(key, offset);
  }
}
