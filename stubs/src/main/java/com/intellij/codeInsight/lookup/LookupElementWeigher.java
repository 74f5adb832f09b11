// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.lookup;

/** Gives each variant a weight to order by; null means no opinion. */
public abstract class LookupElementWeigher {
  private final String id;

  protected LookupElementWeigher(String id) {
    this.id = id;
  }

  public abstract Comparable<?> weigh(LookupElement element);

  @Override
  public String toString() {
    return id;
  }
}
