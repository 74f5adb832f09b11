// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.lookup;

/** Fills in how a lookup element looks in the list. */
public abstract class LookupElementRenderer<T extends LookupElement> {
  public abstract void renderElement(T element, LookupElementPresentation presentation);
}
