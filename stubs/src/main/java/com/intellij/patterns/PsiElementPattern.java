// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

/** Matches PSI elements of a class, optionally with a parent of a class. */
public class PsiElementPattern<T extends PsiElement> implements ElementPattern<T> {
  private final Class<T> aClass;
  private final Class<?> parentClass;

  PsiElementPattern(Class<T> aClass, Class<?> parentClass) {
    this.aClass = aClass;
    this.parentClass = parentClass;
  }

  public PsiElementPattern<T> withParent(Class<? extends PsiElement> parentClass) {
    return new PsiElementPattern<>(aClass, parentClass);
  }

  @Override
  public boolean accepts(Object o, ProcessingContext context) {
    return aClass.isInstance(o) && (parentClass == null || parentClass.isInstance(((PsiElement)o).getParent()));
  }
}
