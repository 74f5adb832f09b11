// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.templateLanguages;

import com.intellij.psi.PsiElement;

/** A fragment of a template language inside a file of another language. */
public interface OuterLanguageElement extends PsiElement {
}
