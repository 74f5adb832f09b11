// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.containers;

/** Converts one value to another. */
@FunctionalInterface
public interface Convertor<Src, Dst> {
  Dst convert(Src o);
}
