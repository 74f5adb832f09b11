// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiPolyVariantReference;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;

public interface PhpReference extends PhpExpression, PsiPolyVariantReference {
  String getName();

  /** The name as written. */
  default CharSequence getNameCS() {
    return getName();
  }

  String getFQN();

  ASTNode getNameNode();

  /** The signatures of what the reference may resolve to. */
  Collection<String> getSignatureParts();

  /** The signatures joined by "|". */
  default String getSignature() {
    return String.join("|", getSignatureParts());
  }

  Collection<? extends PhpNamedElement> resolveLocal();

  PhpType resolveLocalType();

  Collection<? extends PhpNamedElement> resolveGlobal(boolean incompleteCode);
}
