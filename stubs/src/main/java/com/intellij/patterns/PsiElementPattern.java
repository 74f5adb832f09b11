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

  /** A pattern that more conditions can be added to. */
  public static class Capture<T extends PsiElement> extends PsiElementPattern<T> {
    private final java.util.List<java.util.function.Predicate<PsiElement>> conditions;

    Capture(Class<T> aClass) {
      this(aClass, null, java.util.List.of());
    }

    private Capture(Class<T> aClass, Class<?> parentClass, java.util.List<java.util.function.Predicate<PsiElement>> conditions) {
      super(aClass, parentClass);
      this.conditions = conditions;
    }

    private Capture<T> with(java.util.function.Predicate<PsiElement> condition) {
      java.util.List<java.util.function.Predicate<PsiElement>> all = new java.util.ArrayList<>(conditions);
      all.add(condition);
      return new Capture<>(elementClass(), null, all);
    }

    @Override
    public Capture<T> withParent(Class<? extends PsiElement> parentClass) {
      return with(e -> parentClass.isInstance(e.getParent()));
    }

    public Capture<T> withParent(ElementPattern<? extends PsiElement> pattern) {
      // The nested pattern is not given the ProcessingContext that accepts received; the same
      // holds for inFile below. In IntelliJ, these conditions pass the outer context down to the
      // nested pattern.
      return with(e -> pattern.accepts(e.getParent()));
    }

    /** The element's file matches [pattern]. */
    public Capture<T> inFile(ElementPattern<? extends com.intellij.psi.PsiFile> pattern) {
      return with(e -> pattern.accepts(e.getContainingFile()));
    }

    @Override
    public boolean accepts(Object o, ProcessingContext context) {
      if (!super.accepts(o, context)) return false;
      for (java.util.function.Predicate<PsiElement> c : conditions) if (!c.test((PsiElement)o)) return false;
      return true;
    }
  }

  Class<T> elementClass() {
    return aClass;
  }
}
