// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.codeInsight.controlFlow;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpTypeAnalyzerProcessor;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

/**
 * The stand-in builds no control-flow graphs (no PHP is parsed), so an element has no instruction and no
 * predecessors are processed.
 */
public final class PhpControlFlowUtil {
  public static PhpScopeHolder getScope(PsiElement element) {
    return PhpPsiUtil.getParentOfClass(element, PhpScopeHolder.class);
  }

  public static PhpInstruction getInstruction(PsiElement element, PhpScopeHolder scopeHolder) {
    return null;
  }

  public static void processPredecessorsIgnoreInitialBackEdges(PhpInstruction instruction, boolean includeSelf,
                                                              PhpTypeAnalyzerProcessor processor) {
  }
}
