// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.List;

/** Gives gutter marks for PSI elements (registered as {@code codeInsight.lineMarkerProvider}). */
public interface LineMarkerProvider {
  LineMarkerInfo<?> getLineMarkerInfo(PsiElement element);

  default void collectSlowLineMarkers(List<? extends PsiElement> elements, Collection<? super LineMarkerInfo<?>> result) {
  }
}
