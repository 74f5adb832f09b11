// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Resolve results. */
public final class JSResolveResult {
  private JSResolveResult() {
  }

  /** The valid elements of [results]. */
  public static List<PsiElement> toElements(Collection<? extends ResolveResult> results) {
    List<PsiElement> elements = new ArrayList<>();
    for (ResolveResult result : results) {
      if (result.getElement() != null) elements.add(result.getElement());
    }
    return elements;
  }
}
