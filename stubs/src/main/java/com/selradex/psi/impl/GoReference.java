// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoVarDefinition;

import java.util.List;
import java.util.function.BiPredicate;

/**
 * The reference of a Go name (a reference expression), and the resolution of unqualified names: what a name written
 * at a place can refer to within a function, else among the top-level declarations of its file.
 */
public class GoReference extends com.intellij.psi.PsiReferenceBase<com.selradex.psi.GoReferenceExpression> {
  public GoReference(com.selradex.psi.GoReferenceExpression element) {
    super(element, rangeOf(element));
  }

  private static com.intellij.openapi.util.TextRange rangeOf(com.selradex.psi.GoReferenceExpression element) {
    PsiElement identifier = element.getIdentifier();
    return identifier == null ? new com.intellij.openapi.util.TextRange(0, element.getTextLength())
                              : com.intellij.openapi.util.TextRange.from(identifier.getStartOffsetInParent(), identifier.getTextLength());
  }

  /** An unqualified name: a local of the enclosing function, else a top-level declaration of the file; null otherwise. */
  @Override
  public PsiElement resolve() {
    PsiElement identifier = myElement.getIdentifier();
    if (identifier == null || myElement.getQualifier() != null) return null;
    String name = identifier.getText();
    PsiElement[] found = {null};
    com.selradex.psi.GoFunctionOrMethodDeclaration function = PsiTreeUtil.getParentOfType(myElement, com.selradex.psi.GoFunctionOrMethodDeclaration.class);
    if (function != null) {
      processResolvableVariants(myElement, function, (n, e) -> {
        if (name.equals(n)) found[0] = e;
        return true;
      });
      if (found[0] != null) return found[0];
    }
    com.intellij.psi.PsiFile file = myElement.getContainingFile();
    if (file == null) return null;
    for (PsiElement top : file.getChildren()) {
      List<GoNamedElement> names = top instanceof GoNamedElement n ? List.of(n) : topLevelNames(top);
      for (GoNamedElement named : names) {
        if (!(named instanceof GoMethodDeclaration) && name.equals(named.getName())) return named;
      }
    }
    return null;
  }

  /** The names [top] declares at package level: each of a group (const ( A = iota; B )), none nested in another. */
  private static List<GoNamedElement> topLevelNames(PsiElement top) {
    return PsiTreeUtil.findChildrenOfType(top, GoNamedElement.class).stream()
      .filter(e -> PsiTreeUtil.getParentOfType(e, GoNamedElement.class, GoFunctionLit.class) == null).toList();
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
