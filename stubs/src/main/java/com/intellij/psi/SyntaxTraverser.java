// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

import java.util.ArrayList;
import java.util.List;

/** Walks a PSI tree depth first, the root included. */
public final class SyntaxTraverser<T> {
  private final List<T> elements;

  private SyntaxTraverser(List<T> elements) {
    this.elements = elements;
  }

  public static SyntaxTraverser<PsiElement> psiTraverser(PsiElement root) {
    List<PsiElement> all = new ArrayList<>();
    collect(root, all);
    return new SyntaxTraverser<>(all);
  }

  private static void collect(PsiElement e, List<PsiElement> all) {
    if (e == null) return;
    all.add(e);
    for (PsiElement c = e.getFirstChild(); c != null; c = c.getNextSibling()) collect(c, all);
  }

  public <U> List<U> filter(Class<U> aClass) {
    List<U> result = new ArrayList<>();
    for (T t : elements) {
      if (aClass.isInstance(t)) result.add(aClass.cast(t));
    }
    return result;
  }

  public List<T> toList() {
    return new ArrayList<>(elements);
  }
}
