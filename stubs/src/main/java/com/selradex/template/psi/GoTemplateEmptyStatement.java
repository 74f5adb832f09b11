// Stand-in for the Go template language framework: only the members this project calls.
package com.selradex.template.psi;

import com.intellij.psi.PsiElement;

/** An action with no pipeline, e.g. a comment action; its children are the delimiters and comments. */
public interface GoTemplateEmptyStatement extends PsiElement {
}
