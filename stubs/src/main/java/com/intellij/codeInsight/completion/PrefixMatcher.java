// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.completion;

public abstract class PrefixMatcher {
  protected final String myPrefix;

  protected PrefixMatcher(String prefix) {
    myPrefix = prefix;
  }

  public String getPrefix() {
    return myPrefix;
  }

  public abstract boolean prefixMatches(String name);
}
