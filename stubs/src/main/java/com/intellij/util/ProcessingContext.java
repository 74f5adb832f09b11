// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

import java.util.HashMap;
import java.util.Map;

/** Values shared by the steps of one matching. */
public class ProcessingContext {
  private final Map<Object, Object> map = new HashMap<>();

  public Object get(Object key) {
    return map.get(key);
  }

  public void put(Object key, Object value) {
    map.put(key, value);
  }
}
