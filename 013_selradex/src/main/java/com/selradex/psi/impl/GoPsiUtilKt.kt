/*
 * Helpers that classify Go PSI elements: whether an element belongs at file level, whether it is
 * backed by a loaded stub, whether it lies inside a function body, which leaf is the last
 * meaningful one, and whether a function just returns the address of its only parameter.
 * isInsideFunctionBody depends on hasLiveStub, so a stub-backed element is answered without
 * walking its AST parents.
 */
@file:JvmName("GoPsiUtilKt")

package com.selradex.psi.impl

import com.selradex.psi.GoBlock
import com.selradex.psi.GoEmptyStatement
import com.selradex.psi.GoFile
import com.selradex.psi.GoFunctionDeclaration
import com.selradex.psi.GoImportSpec
import com.selradex.psi.GoReferenceExpression
import com.selradex.psi.GoReturnStatement
import com.selradex.psi.GoTopLevelDeclaration
import com.selradex.psi.GoTypeSpec
import com.selradex.psi.GoUnaryExpr
import com.selradex.psi.GoVarOrConstDefinition
import com.selradex.psi.GoVarOrConstSpec
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.StubBasedPsiElement
import com.intellij.psi.util.childLeafs
import com.intellij.psi.util.stubOrPsiParent
import com.intellij.psi.util.parents

/**
 * Import specs count at once; type and var/const elements are first lifted to their nearest
 * enclosing GoTopLevelDeclaration, stopping at a GoBlock so locals stay local, and the element
 * itself is tested if none is found. A null receiver yields false.
 */
fun PsiElement?.isGoTopLevelDeclaration(): Boolean {
  if (this is GoImportSpec) return true
  val element =
    if (this is GoTypeSpec || this is GoVarOrConstDefinition || this is GoVarOrConstSpec)
      parents(true, true)
        .takeWhile { it !is GoBlock }
        .filterIsInstance<GoTopLevelDeclaration>()
        .firstOrNull() ?: this
    else this
  return element?.stubOrPsiParent is GoFile
}

fun PsiElement?.hasLiveStub(): Boolean = this is StubBasedPsiElement<*> && stub != null

fun PsiElement?.isInsideFunctionBody(): Boolean {
  val element = this ?: return false
  // A stub-backed element returns false before any tree walk.
  if (element.hasLiveStub()) return false

  return element.parents(true).any { it is GoBlock }
}

// walks the leaves backwards, skipping error elements and empty statements
fun PsiElement.getLastNonErrorLeaf(): PsiElement = childLeafs(false).filter { it !is PsiErrorElement && it !is GoEmptyStatement }.first()

/**
 * True only for the shape `func f(x T) *T { return &x }`: arity one, one parameter definition, a
 * body of exactly one return whose single expression is `&` applied to a reference named like that
 * parameter.
 */
fun isNewLikeFunction(function: GoFunctionDeclaration): Boolean {
  if (GoPsiImplUtil.getArity(function) != 1) return false

  val parameter = function.signature?.parameters?.definitionList?.singleOrNull() ?: return false
  val parameterName = parameter.name ?: return false

  val returnStatement = function.block?.statementList?.singleOrNull() as? GoReturnStatement ?: return false
  val unaryExpression = returnStatement.expressionList.singleOrNull() as? GoUnaryExpr ?: return false
  if (unaryExpression.bitAnd == null) return false

  val reference = unaryExpression.expression as? GoReferenceExpression ?: return false
  return reference.identifier.text == parameterName
}
