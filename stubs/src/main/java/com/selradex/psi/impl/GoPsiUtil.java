// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi.impl;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;

/** Recognizes Go comments and constructs. */
public final class GoPsiUtil {
  /** A //go:build directive comment. */
  public static boolean isGoBuildDirective(PsiElement element) {
    if (!(element instanceof PsiComment)) return false;
    String text = element.getText();
    return text.startsWith("//go:build") && (text.length() == 10 || Character.isWhitespace(text.charAt(10)));
  }

  /** A "// +build" constraint comment. */
  public static boolean isBuildTagComment(PsiElement element) {
    return element instanceof PsiComment && element.getText().matches("//\\s*\\+build(\\s.*)?");
  }

  /** Whether the index expression (f[int]) is what a call or conversion calls: its type arguments instantiate it. */
  public static boolean isCallOrConversionWithTypeInstantiation(com.selradex.psi.GoIndexOrSliceExpr expr) {
    return expr.getParent() instanceof com.selradex.psi.GoCallExpr call && call.getExpression() == expr;
  }

  /** The type argument of an instantiation written as an index expression (f[int]); null for an index value. */
  public static com.selradex.psi.GoType getTypeArgument(com.selradex.psi.GoIndexOrSliceExpr expr) {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(expr, com.selradex.psi.GoType.class);
  }

  /** The reference a call calls through (f in f(), x.m in x.m()); null for other callees. */
  public static com.selradex.psi.GoReferenceExpression getCallReference(com.selradex.psi.GoCallExpr call) {
    return call.getExpression() instanceof com.selradex.psi.GoReferenceExpression ref ? ref : null;
  }

  /** An init function, or the main function of package main. */
  public static boolean isMainOrInitFunction(com.selradex.psi.GoFunctionOrMethodDeclaration declaration) {
    if (!(declaration instanceof com.selradex.psi.GoFunctionDeclaration)) return false;
    String name = declaration.getName();
    return "init".equals(name) ||
           "main".equals(name) && declaration.getContainingFile() instanceof com.selradex.psi.GoFile file && "main".equals(file.getPackageName());
  }
}
