package com.selradex.refactor.inline.function

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.selradex.psi.GoBlock
import com.selradex.psi.GoCallExpr
import com.selradex.psi.GoDeferStatement
import com.selradex.psi.GoExpression
import com.selradex.psi.GoForClause
import com.selradex.psi.GoForStatement
import com.selradex.psi.GoFunctionOrMethodDeclaration
import com.selradex.psi.GoGoStatement
import com.selradex.psi.GoReturnStatement

/** The expression a function's body consists of: `return expr` as its only statement; null for any other body. */
internal fun singleReturnExpression(declaration: GoFunctionOrMethodDeclaration): GoExpression? {
  val statement = declaration.block?.statementList?.singleOrNull() as? GoReturnStatement ?: return null
  return statement.expressionList.singleOrNull()
}

/**
 * A body that is more than one returned expression goes in as statements before the call; that cannot be done in a
 * for statement's header (init, condition, post), where no statement can be put.
 */
internal fun isUnableToInsertCodeBlock(call: GoCallExpr?, declaration: GoFunctionOrMethodDeclaration): Boolean {
  if (call == null || singleReturnExpression(declaration) != null) return false
  var element: PsiElement? = call.parent
  while (element != null && element !is GoBlock && element !is PsiFile) {
    if (element is GoForClause || element is GoForStatement) return true
    element = element.parent
  }
  return false
}

/** `defer f()`: the call runs when the function returns, so the body cannot take its place. */
internal fun isCallFromDefer(call: GoCallExpr?): Boolean = call?.parent is GoDeferStatement

/** `go f()`: the call runs in a goroutine of its own, so the body cannot take its place. */
internal fun isCallFromGo(call: GoCallExpr?): Boolean = call?.parent is GoGoStatement
