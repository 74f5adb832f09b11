// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;

public final class ResolveUtil {
  private ResolveUtil() {
  }

  /**
   * Feeds [processor] the declarations written before [place] in each enclosing scope, the nearest scope first and
   * in each scope the nearest declaration first, up to (not into) the file level. False when the processor stopped.
   */
  public static boolean treeWalkUp(PsiElement place, GoScopeProcessor processor) {
    for (PsiElement run = place; run != null && run.getParent() != null && !(run.getParent() instanceof PsiFile); run = run.getParent()) {
      for (PsiElement sibling = run.getPrevSibling(); sibling != null; sibling = sibling.getPrevSibling()) {
        if (!processDeclarations(sibling, processor, ResolveState.initial())) return false;
      }
    }
    return true;
  }

  /**
   * Feeds [processor] the declarations [scope] makes: [scope] itself when it is one, else the declarations among its
   * children (not those nested in the declarations, e.g. a struct's fields). Methods and imports declare no names of
   * the scope, and a nested block's declarations are out of reach.
   */
  static boolean processDeclarations(PsiElement scope, GoScopeProcessor processor, ResolveState state) {
    if (scope instanceof GoMethodDeclaration || scope instanceof GoImportSpec) return true;
    if (scope instanceof GoNamedElement) return processor.execute(scope, state);
    if (scope instanceof GoBlock) return true;
    for (PsiElement child = scope.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!processDeclarations(child, processor, state)) return false;
    }
    return true;
  }
}
