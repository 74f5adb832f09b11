// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertionContext;

public abstract class LookupElement {
  public abstract String getLookupString();

  public java.util.Set<String> getAllLookupStrings() {
    return java.util.Collections.singleton(getLookupString());
  }

  public Object getObject() {
    return this;
  }

  public void handleInsert(InsertionContext context) {
  }

  @Override
  public String toString() {
    return getLookupString();
  }
}
