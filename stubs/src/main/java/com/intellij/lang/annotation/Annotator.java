// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.lang.annotation;

import com.intellij.psi.PsiElement;

/** Shown every element of a file, annotates it. */
public interface Annotator {
  void annotate(PsiElement element, AnnotationHolder holder);
}
