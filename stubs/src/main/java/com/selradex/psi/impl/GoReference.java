// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoVarDefinition;

import java.util.function.BiPredicate;

/** Resolution of unqualified names: what a name written at a place can refer to within a function. */
public final class GoReference {
  private GoReference() {
  }

  /**
   * Feeds [processor] the names visible at [context] inside the function or method [scope]: its receiver, its
   * parameters, then the variables declared in it before [context]. Stops when the processor returns false.
   */
  public static boolean processResolvableVariants(PsiElement context, PsiElement scope, BiPredicate<String, PsiElement> processor) {
    if (scope instanceof GoMethodDeclaration method && method.getReceiver() != null) {
      GoReceiver receiver = method.getReceiver();
      if (receiver.getName() != null && !processor.test(receiver.getName(), receiver)) return false;
    }
    for (GoParamDefinition parameter : PsiTreeUtil.findChildrenOfType(scope, GoParamDefinition.class)) {
      if (!process(parameter, processor)) return false;
    }
    int offset = context.getTextRange().getStartOffset();
    for (GoVarDefinition variable : PsiTreeUtil.findChildrenOfType(scope, GoVarDefinition.class)) {
      if (variable.getTextRange().getEndOffset() <= offset && !process(variable, processor)) return false;
    }
    return true;
  }

  private static boolean process(GoNamedElement element, BiPredicate<String, PsiElement> processor) {
    String name = element.getName();
    return name == null || processor.test(name, element);
  }
}
