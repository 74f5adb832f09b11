// Stand-in for the Go template language framework: only the members this project calls.
package com.selradex.template.psi;

import com.intellij.psi.PsiElement;

/** The statements of a template or of a block ({{range}}, {{with}} …). */
public interface GoTemplateStatementList extends PsiElement {
}
