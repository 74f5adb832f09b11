// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.completion;

/** Names an offset of a completion session. */
public final class OffsetKey {
  private final String name;

  private OffsetKey(String name) {
    this.name = name;
  }

  public static OffsetKey create(String name) {
    return new OffsetKey(name);
  }

  @Override
  public String toString() {
    return name;
  }
}
