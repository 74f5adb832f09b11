// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiNamedElement;

public interface JSField extends JSElement, PsiNamedElement {
}
