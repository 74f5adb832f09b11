// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiElement;

/** An import or export declaration; [getFromClause] is its "from '…'" part, if any. */
public interface ES6ImportExportDeclaration extends JSElement {
  PsiElement getFromClause();
}
