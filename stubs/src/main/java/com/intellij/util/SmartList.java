// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

import java.util.ArrayList;

/** A list tuned for zero or one element; here a plain ArrayList. */
public class SmartList<E> extends ArrayList<E> {
  public SmartList() {
  }
}
