// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.PsiElement;

public interface GoCompositeElement extends PsiElement {
}
