// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

/** The alias of an export specifier: {@code b} in {@code export { a as b }}. */
public interface ES6ExportSpecifierAlias extends JSElement, PsiNamedElement {
  PsiElement getNameIdentifier();
}
