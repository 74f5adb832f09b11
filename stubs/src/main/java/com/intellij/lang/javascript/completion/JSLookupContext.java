// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.completion;

import com.intellij.psi.PsiElement;

/** Where completion happens. */
public final class JSLookupContext {
  public static final JSLookupContext EMPTY = new JSLookupContext(null);
  private final PsiElement location;

  private JSLookupContext(PsiElement location) {
    this.location = location;
  }

  public static JSLookupContext fromLocation(PsiElement location) {
    return new JSLookupContext(location);
  }

  public PsiElement getLocation() {
    return location;
  }
}
