// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

import java.util.ArrayList;
import java.util.List;

/** Walks a PSI tree depth first, the root included. */
public final class SyntaxTraverser<T> {
  private final List<T> elements;
  private T root;
  private java.util.function.Predicate<? super T> ignored = t -> false;

  private SyntaxTraverser(List<T> elements) {
    this.elements = elements;
  }

  /** A traverser with no root yet: give it one with [withRoot]. */
  public static SyntaxTraverser<PsiElement> psiTraverser() {
    return new SyntaxTraverser<>(new ArrayList<>());
  }

  /** The same walk from [root]. */
  public SyntaxTraverser<T> withRoot(T root) {
    return rewalk(root, ignored);
  }

  /** The same walk without the nodes that meet [condition] and everything under them. */
  public SyntaxTraverser<T> forceIgnore(com.intellij.openapi.util.Condition<? super T> condition) {
    java.util.function.Predicate<? super T> before = ignored;
    return rewalk(root, t -> before.test(t) || condition.value(t));
  }

  @SuppressWarnings("unchecked")
  private SyntaxTraverser<T> rewalk(T root, java.util.function.Predicate<? super T> ignored) {
    List<T> all = new ArrayList<>();
    if (root instanceof PsiElement element) collect(element, (List<PsiElement>)all, e -> ignored.test((T)e));
    SyntaxTraverser<T> result = new SyntaxTraverser<>(all);
    result.root = root;
    result.ignored = ignored;
    return result;
  }

  private static void collect(PsiElement e, List<PsiElement> all, java.util.function.Predicate<PsiElement> ignored) {
    if (e == null || ignored.test(e)) return;
    all.add(e);
    for (PsiElement c = e.getFirstChild(); c != null; c = c.getNextSibling()) collect(c, all, ignored);
  }

  public static SyntaxTraverser<PsiElement> psiTraverser(PsiElement root) {
    List<PsiElement> all = new ArrayList<>();
    collect(root, all);
    SyntaxTraverser<PsiElement> result = new SyntaxTraverser<>(all);
    result.root = root;
    return result;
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
