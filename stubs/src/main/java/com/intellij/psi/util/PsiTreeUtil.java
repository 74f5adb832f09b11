// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.util;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiWhiteSpace;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PsiTreeUtil {
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass) {
    return getParentOfType(element, aClass, true);
  }

  /** The nearest ancestor (or [element] itself unless [strict]) of the class; stops at files. */
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict) {
    if (element == null) return null;
    PsiElement e = strict ? element.getParent() : element;
    while (e != null) {
      if (aClass.isInstance(e)) return aClass.cast(e);
      if (e instanceof PsiFile) return null;
      e = e.getParent();
    }
    return null;
  }

  /** As getParentOfType, but gives up at an ancestor of one of the [stopAt] classes. */
  @SafeVarargs
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict,
                                                         Class<? extends PsiElement>... stopAt) {
    if (element == null) return null;
    PsiElement e = strict ? element.getParent() : element;
    while (e != null) {
      if (aClass.isInstance(e)) return aClass.cast(e);
      for (Class<? extends PsiElement> stop : stopAt) {
        if (stop.isInstance(e)) return null;
      }
      if (e instanceof PsiFile) return null;
      e = e.getParent();
    }
    return null;
  }

  @SafeVarargs
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<? extends T>... classes) {
    if (element == null) return null;
    for (PsiElement e = element.getParent(); e != null && !(e instanceof PsiFile); e = e.getParent()) {
      for (Class<? extends T> c : classes) {
        if (c.isInstance(e)) return c.cast(e);
      }
    }
    return null;
  }

  /** [element] itself or its nearest ancestor of one of the classes; stops at files. */
  @SafeVarargs
  public static <T extends PsiElement> T getNonStrictParentOfType(PsiElement element, Class<? extends T>... classes) {
    for (PsiElement e = element; e != null; e = e.getParent()) {
      for (Class<? extends T> c : classes) {
        if (c.isInstance(e)) return c.cast(e);
      }
      if (e instanceof PsiFile) return null;
    }
    return null;
  }

  /** The farthest ancestor of the class above [element] with only such ancestors between; null when the parent is not one. */
  public static <T extends PsiElement> T getTopmostParentOfType(PsiElement element, Class<T> aClass) {
    T answer = getParentOfType(element, aClass);
    while (answer != null) {
      T next = getParentOfType(answer, aClass);
      if (next == null) break;
      answer = next;
    }
    return answer;
  }

  /** The nearest element that is [element1] or [element2] or an ancestor of both; null when they share no tree. */
  public static PsiElement findCommonParent(PsiElement element1, PsiElement element2) {
    for (PsiElement parent = element1; parent != null; parent = parent.getParent()) {
      if (isAncestor(parent, element2, false)) return parent;
    }
    return null;
  }

  public static boolean isAncestor(PsiElement ancestor, PsiElement element, boolean strict) {
    if (ancestor == null || element == null) return false;
    for (PsiElement e = strict ? element.getParent() : element; e != null; e = e.getParent()) {
      if (e == ancestor) return true;
      if (e instanceof PsiFile) break;
    }
    return false;
  }

  public static <T extends PsiElement> T getChildOfType(PsiElement element, Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement c = element.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (aClass.isInstance(c)) return aClass.cast(c);
    }
    return null;
  }

  public static <T extends PsiElement> List<T> getChildrenOfTypeAsList(PsiElement element, Class<? extends T> aClass) {
    List<T> result = new ArrayList<>();
    if (element == null) return result;
    for (PsiElement c = element.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (aClass.isInstance(c)) result.add(aClass.cast(c));
    }
    return result;
  }

  /** The first descendant of the class, depth first. */
  public static <T extends PsiElement> T findChildOfType(PsiElement element, Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement c = element.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (aClass.isInstance(c)) return aClass.cast(c);
      T found = findChildOfType(c, aClass);
      if (found != null) return found;
    }
    return null;
  }

  public static <T extends PsiElement> Collection<T> findChildrenOfType(PsiElement element, Class<T> aClass) {
    List<T> result = new ArrayList<>();
    collect(element, aClass, result);
    return result;
  }

  private static <T extends PsiElement> void collect(PsiElement element, Class<T> aClass, List<T> result) {
    if (element == null) return;
    for (PsiElement c = element.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (aClass.isInstance(c)) result.add(aClass.cast(c));
      collect(c, aClass, result);
    }
  }

  public static PsiElement prevLeaf(PsiElement element) {
    PsiElement e = element;
    while (e != null && e.getPrevSibling() == null) e = e.getParent();
    if (e == null) return null;
    e = e.getPrevSibling();
    while (e.getLastChild() != null) e = e.getLastChild();
    return e;
  }

  public static PsiElement nextLeaf(PsiElement element) {
    PsiElement e = element;
    while (e != null && e.getNextSibling() == null) e = e.getParent();
    if (e == null) return null;
    e = e.getNextSibling();
    while (e.getFirstChild() != null) e = e.getFirstChild();
    return e;
  }

  /** The leaf before [element] that is neither white space nor a comment, nor empty. */
  public static PsiElement prevVisibleLeaf(PsiElement element) {
    PsiElement leaf = prevLeaf(element);
    while (leaf != null && (leaf instanceof PsiWhiteSpace || leaf instanceof PsiComment || leaf.getTextLength() == 0)) leaf = prevLeaf(leaf);
    return leaf;
  }

  /** The leaf after [element] that is neither white space nor a comment, nor empty. */
  public static PsiElement nextVisibleLeaf(PsiElement element) {
    PsiElement leaf = nextLeaf(element);
    while (leaf != null && (leaf instanceof PsiWhiteSpace || leaf instanceof PsiComment || leaf.getTextLength() == 0)) leaf = nextLeaf(leaf);
    return leaf;
  }

  public static <T extends PsiElement> Collection<T> collectElementsOfType(PsiElement element, Class<T> aClass) {
    return findChildrenOfType(element, aClass);
  }

  public static <T extends PsiElement> T getStubOrPsiParentOfType(PsiElement element, Class<T> aClass) {
    return getParentOfType(element, aClass, true);
  }

  /** The element of the class that starts at the offset (or holds it, unless [strictStart]). */
  public static <T extends PsiElement> T findElementOfClassAtOffset(PsiFile file, int offset, Class<T> aClass, boolean strictStart) {
    PsiElement leaf = file.findElementAt(offset);
    T result = getParentOfType(leaf, aClass, false);
    if (result == null || strictStart && result.getTextRange().getStartOffset() != offset) return null;
    return result;
  }

  /** The children of the class; the stand-in host has no stubs, so these are the PSI children. */
  public static <T extends PsiElement> List<T> getStubChildrenOfTypeAsList(PsiElement element, Class<T> aClass) {
    return getChildrenOfTypeAsList(element, aClass);
  }

  /** Feeds [element] and all its descendants, in document order, to [processor] until it returns false. */
  public static boolean processElements(PsiElement element, com.intellij.psi.search.PsiElementProcessor<PsiElement> processor) {
    if (element == null) return true;
    if (!processor.execute(element)) return false;
    for (PsiElement c = element.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (!processElements(c, processor)) return false;
    }
    return true;
  }

  /** [element] or its nearest ancestor meeting [condition]; null when none does. */
  public static PsiElement findFirstParent(PsiElement element, com.intellij.openapi.util.Condition<? super PsiElement> condition) {
    for (PsiElement e = element; e != null; e = e.getParent()) {
      if (condition.value(e)) return e;
    }
    return null;
  }

  /** The parent of [element] (trees built in code have no stubs). */
  public static PsiElement getStubOrPsiParent(PsiElement element) {
    return element == null ? null : element.getParent();
  }

  /** The nearest previous sibling of [element] that is no white space or comment; null for none. */
  public static PsiElement skipWhitespacesAndCommentsBackward(PsiElement element) {
    PsiElement e = element == null ? null : element.getPrevSibling();
    while (e instanceof PsiWhiteSpace || e instanceof PsiComment) e = e.getPrevSibling();
    return e;
  }

  /** The last leaf under [element]: its last child's last child, and so on. */
  public static PsiElement lastChild(PsiElement element) {
    PsiElement e = element;
    while (e != null && e.getLastChild() != null) e = e.getLastChild();
    return e;
  }

  /** The children of [element] of [aClass], or null when there are none. */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T[] getChildrenOfType(PsiElement element, Class<T> aClass) {
    if (element == null) return null;
    List<T> result = getChildrenOfTypeAsList(element, aClass);
    return result.isEmpty() ? null : result.toArray((T[])java.lang.reflect.Array.newInstance(aClass, result.size()));
  }

  /** The siblings [start]..[end]. */
  public static List<PsiElement> getElementsOfRange(PsiElement start, PsiElement end) {
    List<PsiElement> result = new java.util.ArrayList<>();
    for (PsiElement e = start; e != null; e = e == end ? null : e.getNextSibling()) result.add(e);
    return result;
  }

  /** The nearest next sibling of [element] that is no white space or comment; null for none. */
  public static PsiElement skipWhitespacesAndCommentsForward(PsiElement element) {
    PsiElement e = element == null ? null : element.getNextSibling();
    while (e instanceof PsiWhiteSpace || e instanceof PsiComment) e = e.getNextSibling();
    return e;
  }

  /** The nearest next sibling of [element] that is no white space; null for none. */
  public static PsiElement skipWhitespacesForward(PsiElement element) {
    PsiElement e = element == null ? null : element.getNextSibling();
    while (e instanceof PsiWhiteSpace) e = e.getNextSibling();
    return e;
  }
}
