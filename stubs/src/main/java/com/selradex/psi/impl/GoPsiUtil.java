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

  /** The type parameter a receiver's type argument declares: T in func (l *List[T]); null for another type. */
  public static com.selradex.psi.GoTypeParamDefinition getReceiverTypeParamDefinition(com.selradex.psi.GoType typeArgument) {
    if (typeArgument == null) return null;
    com.selradex.psi.GoTypeParamDefinition own = com.intellij.psi.util.PsiTreeUtil.findChildOfType(typeArgument, com.selradex.psi.GoTypeParamDefinition.class);
    if (own != null) return own;
    com.selradex.psi.GoTypeReferenceExpression reference = typeArgument.getTypeReferenceExpression();
    return reference != null && reference.resolve() instanceof com.selradex.psi.GoTypeParamDefinition definition ? definition : null;
  }

  /** The left element at the position of [right] among [rights]: b for 2 in a, b = 1, 2; null when the counts differ. */
  public static com.selradex.psi.GoTypeOwner getCorrespondingLeftExpr(PsiElement right, java.util.List<? extends PsiElement> rights,
                                                                     java.util.List<? extends com.selradex.psi.GoTypeOwner> lefts) {
    int index = rights.indexOf(right);
    return index < 0 || rights.size() != lefts.size() ? null : lefts.get(index);
  }

  /** The right element at the position of [left] among [lefts]; null when the counts differ. */
  public static PsiElement getCorrespondingRightExpr(PsiElement left, java.util.List<? extends PsiElement> lefts,
                                                     java.util.List<? extends PsiElement> rights) {
    int index = lefts.indexOf(left);
    return index < 0 || rights.size() != lefts.size() ? null : rights.get(index);
  }

  /** The type a call converts to when the called expression names a type, as in T(x); null for a call. */
  public static com.selradex.psi.GoType getTypeIfConversion(com.selradex.psi.GoCallExpr call) {
    PsiElement called = skipParens(call.getExpression());
    if (called instanceof com.selradex.psi.GoType type) return type;
    if (called instanceof com.selradex.psi.GoResolvable resolvable && resolvable.resolve() instanceof com.selradex.psi.GoTypeSpec spec) {
      return spec.getSpecType();
    }
    return null;
  }

  /** [element] without the parentheses around it. */
  public static PsiElement skipParens(PsiElement element) {
    while (element instanceof com.selradex.psi.GoParenthesesExpr par && par.getExpression() != null) element = par.getExpression();
    return element;
  }

  /** Whether [qualifier] names a type, as T in the method expression T.M or (*T).M. */
  public static boolean isMethodExpressionQualifier(PsiElement qualifier) {
    PsiElement element = skipParens(qualifier);
    if (element instanceof com.selradex.psi.GoType) return true;
    return element instanceof com.selradex.psi.GoResolvable resolvable && resolvable.resolve() instanceof com.selradex.psi.GoTypeSpec;
  }
}
