// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.visitors;

import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.elements.MethodReference;

public class PhpElementVisitor extends PsiElementVisitor {
  public void visitPhpMethodReference(MethodReference reference) {
    visitElement(reference);
  }
}
