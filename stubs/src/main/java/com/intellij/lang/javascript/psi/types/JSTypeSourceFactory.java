// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.psi.PsiElement;

public final class JSTypeSourceFactory {
  private JSTypeSourceFactory() {
  }

  public static JSTypeSource createTypeSource(PsiElement element, boolean explicitlyDeclared) {
    return new JSTypeSource(element);
  }
}
