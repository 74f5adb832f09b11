// Stand-in for the ActionScript/Flex language framework: only the members this project calls.
package com.intellij.lang.javascript.flex;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import java.util.Collection;

/** ActionScript imports. */
public final class ImportUtils {
  private ImportUtils() {
  }

  /** Adds import statements for [fqns]; the stand-in framework has no parser to build them. */
  public static void insertImportStatements(PsiElement place, Collection<String> fqns) {
    if (!fqns.isEmpty()) throw new UnsupportedOperationException("the stand-in ActionScript framework has no parser");
  }

  /** The "{" of [element], or null. */
  public static PsiElement findLBrace(PsiElement element) {
    ASTNode node = element.getNode() == null ? null : element.getNode().findChildByType(JSTokenTypes.LBRACE);
    return node == null ? null : node.getPsi();
  }
}
