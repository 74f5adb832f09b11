package com.selradex.formatter

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.selradex.inspections.buildTag.GoBuildAndElement
import com.selradex.inspections.buildTag.GoBuildElement
import com.selradex.inspections.buildTag.GoBuildNotElement
import com.selradex.inspections.buildTag.GoBuildOrElement
import com.selradex.inspections.buildTag.GoBuildParElement
import com.selradex.inspections.buildTag.GoBuildTagElement
import com.selradex.inspections.buildTag.GoBuildTagUtil
import com.selradex.psi.GoFile
import com.selradex.psi.impl.GoElementFactory
import com.selradex.psi.impl.GoPsiUtil

/**
 * Keeps the `// +build` lines of a file in step with its `//go:build` line, as gofmt does, and prints build
 * expressions the way go/build/constraint does (`a && (b || c)`, parentheses only where needed).
 */
object GoBuildDirectivePostFormatProcessor {
  private sealed class Expr {
    data class Tag(val name: String) : Expr()
    data class Not(val operand: Expr) : Expr()
    data class And(val operands: List<Expr>) : Expr()
    data class Or(val operands: List<Expr>) : Expr()
  }

  private fun print(expr: Expr): String = when (expr) {
    is Expr.Tag -> expr.name
    is Expr.Not -> "!" + expr.operand.let { if (it is Expr.Tag || it is Expr.Not) print(it) else "(${print(it)})" }
    is Expr.And -> expr.operands.joinToString(" && ") { if (it is Expr.Or) "(${print(it)})" else print(it) }
    is Expr.Or -> expr.operands.joinToString(" || ") { if (it is Expr.And) "(${print(it)})" else print(it) }
  }

  private fun toExpr(element: GoBuildElement): Expr? {
    val operands = PsiTreeUtil.getChildrenOfTypeAsList(element, GoBuildElement::class.java)
    return when (element) {
      is GoBuildTagElement -> Expr.Tag(element.text)
      is GoBuildNotElement -> operands.singleOrNull()?.let(::toExpr)?.let { Expr.Not(it) }
      is GoBuildParElement -> operands.singleOrNull()?.let(::toExpr)
      is GoBuildAndElement -> operands.map { toExpr(it) ?: return null }.let { Expr.And(flatten(it, true)) }
      is GoBuildOrElement -> operands.map { toExpr(it) ?: return null }.let { Expr.Or(flatten(it, false)) }
      else -> null
    }
  }

  private fun flatten(operands: List<Expr>, and: Boolean): List<Expr> = operands.flatMap {
    when {
      and && it is Expr.And -> it.operands
      !and && it is Expr.Or -> it.operands
      else -> listOf(it)
    }
  }

  private fun and(operands: List<Expr>): Expr = operands.singleOrNull() ?: Expr.And(flatten(operands, true))
  private fun or(operands: List<Expr>): Expr = operands.singleOrNull() ?: Expr.Or(flatten(operands, false))

  /** The canonical text of a parsed `//go:build` expression; null when it is malformed. */
  @JvmStatic
  fun formatGoBuildElement(element: GoBuildElement): String? = toExpr(element)?.let(::print)

  /**
   * The `//go:build` expression equivalent to `// +build` lines: the lines AND-ed, each line's space-separated
   * options OR-ed and their comma-separated tags AND-ed. Null when a line has no options or a malformed tag.
   */
  @JvmStatic
  fun convertToGoBuildExpression(project: Project?, plusBuildComments: List<PsiComment>): String? {
    val lines = plusBuildComments.map { comment ->
      val body = comment.text.removePrefix("//").trim().removePrefix("+build").trim()
      val options = body.split(Regex("\\s+")).filter { it.isNotEmpty() }.map { option ->
        and(option.split(',').filter { it.isNotEmpty() }.map { tag ->
          val name = tag.removePrefix("!")
          if (name.isEmpty() || name.startsWith("!") || !name.all { it.isLetterOrDigit() || it == '_' || it == '.' }) return null
          if (tag.startsWith("!")) Expr.Not(Expr.Tag(name)) else Expr.Tag(name)
        }.ifEmpty { return null })
      }
      or(options.ifEmpty { return null })
    }
    return print(and(lines.ifEmpty { return null }))
  }

  /** Replaces the `// +build` lines of [goBuildDirective]'s file with the ones its expression converts to. */
  @JvmStatic
  fun canonicalize(goBuildDirective: PsiComment) {
    val file = goBuildDirective.containingFile as? GoFile ?: return
    val lines = GoBuildTagUtil.getPlusBuildConstraintsForGoBuildDirective(GoBuildTagUtil.parseGoBuildElement(goBuildDirective))
    if (lines.isEmpty()) return
    file.buildFlagElements.forEach { it.delete() }
    val parent = goBuildDirective.parent
    var anchor: PsiElement = goBuildDirective
    for (line in lines) {
      anchor = parent.addAfter(GoElementFactory.createNewLine(file.project, 1), anchor)
      anchor = parent.addAfter(GoElementFactory.createComment(file.project, line), anchor)
    }
  }

  /** Whether [element] is a build constraint comment the processor keeps in step. */
  @JvmStatic
  fun isBuildConstraintComment(element: PsiElement): Boolean = GoPsiUtil.isGoBuildDirective(element) || GoPsiUtil.isBuildTagComment(element)
}
