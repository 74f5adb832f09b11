// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertionContext;

public abstract class LookupElement extends com.intellij.openapi.util.UserDataHolderBase {
  public abstract String getLookupString();

  public java.util.Set<String> getAllLookupStrings() {
    return java.util.Collections.singleton(getLookupString());
  }

  public Object getObject() {
    return this;
  }

  /** The element the item stands for; null when it stands for none. */
  public com.intellij.psi.PsiElement getPsiElement() {
    return getObject() instanceof com.intellij.psi.PsiElement element ? element : null;
  }

  public void handleInsert(InsertionContext context) {
  }

  @Override
  public String toString() {
    return getLookupString();
  }
}
