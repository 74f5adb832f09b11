// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class PhpWorkaroundUtil {
  /** The reference whose targets receive the owner's arguments: a call itself, or the class of new and of an attribute. */
  public static PhpReference getFunctionReferenceToResolve(ParameterListOwner owner) {
    if (owner instanceof FunctionReference reference) return reference;
    if (owner instanceof NewExpression newExpression) return newExpression.getClassReference();
    if (owner instanceof PhpAttribute) return PhpPsiUtil.getChildByCondition(owner, ClassReference.class::isInstance);
    return null;
  }

  /** The functions the reference resolves to; a class stands for its own or inherited constructor. */
  public static Collection<Function> resolveTargetFunctions(PhpReference reference) {
    List<Function> result = new ArrayList<>();
    for (ResolveResult resolveResult : reference.multiResolve(false)) {
      PsiElement element = resolveResult.getElement();
      if (element instanceof Function function) result.add(function);
      else if (element instanceof PhpClass aClass && aClass.getConstructor() != null) {
        result.add(aClass.getConstructor());
      }
    }
    return result;
  }

  /** The position of the argument in the call that holds it; -1 outside a call. */
  public static int resolveMappedParameterIndex(PsiElement argument) {
    PsiElement parent = argument.getParent();
    if (!(parent instanceof ParameterList list)) return -1;
    return Arrays.asList(list.getParameters()).indexOf(argument);
  }
}
