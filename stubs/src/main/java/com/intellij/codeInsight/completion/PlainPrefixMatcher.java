// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.completion;

/** Matches names containing the prefix anywhere, or only at the start when {@code prefixMatchOnly}. */
public class PlainPrefixMatcher extends PrefixMatcher {
  private final boolean prefixMatchOnly;

  public PlainPrefixMatcher(String prefix, boolean prefixMatchOnly) {
    super(prefix);
    this.prefixMatchOnly = prefixMatchOnly;
  }

  @Override
  public boolean prefixMatches(String name) {
    String n = name.toLowerCase();
    String p = myPrefix.toLowerCase();
    return prefixMatchOnly ? n.startsWith(p) : n.contains(p);
  }
}
