package com.selradex.refactor.inline.function

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.PsiTreeUtil
import com.selradex.psi.GoBlock
import com.selradex.psi.GoCallExpr
import com.selradex.psi.GoExpression
import com.selradex.psi.GoFunctionOrMethodDeclaration
import com.selradex.psi.GoParamDefinition
import com.selradex.psi.GoParenthesesExpr
import com.selradex.psi.GoReferenceExpression
import com.selradex.psi.GoStatement
import com.selradex.psi.GoStringLiteral
import com.selradex.psi.impl.GoElementFactory
import com.selradex.psi.impl.GoReference

/**
 * Inlines a Go function: each call (only the one of [reference] when [inlineThisOnly]) is replaced by the function's
 * body with the parameters replaced by the call's arguments. A body of one returned expression takes the call's place
 * as an expression; any other body goes in as statements in place of the call statement. When [deleteDeclaration] and
 * every call was inlined, the declaration is removed.
 */
class GoInlineFunctionProcessor(private val project: Project,
                                private val declaration: GoFunctionOrMethodDeclaration,
                                private val reference: GoReference?,
                                private val inlineThisOnly: Boolean,
                                private val deleteDeclaration: Boolean) {
  fun run() {
    val usages = if (inlineThisOnly && reference != null) listOf(reference.element)
                 else ReferencesSearch.search(declaration, GlobalSearchScope.projectScope(project)).findAll().map { it.element }
    var inlinedAll = true
    for (usage in usages) {
      val call = usage.parent as? GoCallExpr
      if (call == null || call.expression !== usage) {
        // a function value (f passed as an argument) has no call to inline
        inlinedAll = false
        continue
      }
      if (singleReturnExpression(declaration) == null &&
          (declaration.block == null || declaration.signature?.result != null ||
           PsiTreeUtil.getParentOfType(call, GoStatement::class.java)?.text != call.text)) {
        // statements can only take the place of a statement that is the call alone, and only without a return of a result
        inlinedAll = false
        continue
      }
      inline(call)
    }
    if (deleteDeclaration && !inlineThisOnly && inlinedAll) declaration.delete()
  }

  private fun inline(call: GoCallExpr) {
    val parameters = declaration.signature?.parameters?.definitionList.orEmpty()
    val arguments = call.argumentList?.expressionList.orEmpty()
    val returned = singleReturnExpression(declaration)
    if (returned != null) {
      val text = substitute(returned, parameters, arguments)
      val wrapped = if (call.parent is GoExpression && needsParentheses(returned)) "($text)" else text
      call.replace(GoElementFactory.createExpression(project, wrapped))
      return
    }
    val block = declaration.block ?: return
    val statement = PsiTreeUtil.getParentOfType(call, GoStatement::class.java) ?: return
    val body = block.statementList.joinToString("\n") { substitute(it, parameters, arguments) }
    val parsed = GoElementFactory.createFileFromText(project, "package p\nfunc _() {\n$body\n}")
    val statements = PsiTreeUtil.findChildOfType(parsed, GoBlock::class.java)?.statementList.orEmpty()
    val parent = statement.parent
    for (newStatement in statements) parent.addBefore(newStatement, statement)
    statement.delete()
  }

  /** The text of [element] with each name of a parameter replaced by the argument at its position. */
  private fun substitute(element: PsiElement, parameters: List<GoParamDefinition>, arguments: List<GoExpression>): String {
    if (element is GoReferenceExpression && element.qualifier == null) {
      val name = element.identifier?.text
      var target: PsiElement? = null
      GoReference.processResolvableVariants(element, declaration) { n, e -> if (n == name) target = e; true }
      val index = parameters.indexOf(target)
      if (index >= 0 && index < arguments.size) {
        val argument = arguments[index]
        return if (needsParentheses(argument)) "(${argument.text})" else argument.text
      }
    }
    if (element.firstChild == null) return element.text
    return generateSequence(element.firstChild) { it.nextSibling }.joinToString("") { substitute(it, parameters, arguments) }
  }

  /** An operand that would bind otherwise inside a larger expression: one of operators, not a name, call or literal. */
  private fun needsParentheses(expression: PsiElement): Boolean =
    expression !is GoReferenceExpression && expression !is GoCallExpr && expression !is GoStringLiteral &&
    expression !is GoParenthesesExpr && expression.text.trim().any { !it.isLetterOrDigit() && it != '_' && it != '.' }
}
