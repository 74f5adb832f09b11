// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.highlighting;

import com.intellij.psi.PsiReference;

/** A reference the editor highlights like a link. */
public interface HighlightedReference extends PsiReference {
}
