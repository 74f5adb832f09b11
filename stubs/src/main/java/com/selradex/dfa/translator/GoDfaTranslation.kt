// Stand-in for the Go plug-in's data flow framework: only the members this project calls.
@file:JvmName("GoDfaTranslation")

package com.selradex.dfa.translator

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.rml.dfa.ir.IrExpr
import com.intellij.rml.dfa.ir.cfg.IrCfgRegionBuilder
import com.selradex.dfa.GoDfaConfig
import com.selradex.psi.GoExpression
import com.selradex.psi.GoNamedElement
import com.selradex.psi.GoParamDefinition
import com.selradex.psi.GoParenthesesExpr
import com.selradex.psi.GoReceiver
import com.selradex.psi.GoReferenceExpression
import com.selradex.psi.GoVarDefinition
import java.util.IdentityHashMap

/** Why a value is dereferenced. */
sealed interface GoDereferenceKind {
  object FieldAccess : GoDereferenceKind
  object MethodCallNilableReceiver : GoDereferenceKind
  data class MethodCallNotNilReceiver(val receiverRange: TextRange) : GoDereferenceKind
  data class PointerDereference(val range: TextRange, val operandRange: TextRange) : GoDereferenceKind
}

/** Numbers the variables of one analysis and places IR statements in the source. */
class GoPsiMapper {
  private val ids = IdentityHashMap<PsiElement, Int>()

  fun getVarID(element: PsiElement): Int = ids.getOrPut(element) { ids.size }

  fun getLocation(element: PsiElement): TextRange = element.textRange
}

/** Records that [target] is dereferenced at [anchor]. */
fun addDereference(cfgBuilder: IrCfgRegionBuilder, target: PsiElement, anchor: PsiElement, requireNotNil: Boolean,
                   kind: GoDereferenceKind, mapper: GoPsiMapper) {
  val variable = (target as? GoExpression)?.getVariableOrParameterOrReceiverDefinition() ?: target
  cfgBuilder.addDereferenceStmt(mapper.getVarID(variable), requireNotNil, kind, mapper.getLocation(anchor))
}

/** Translates [expr] to an IR expression; the stand-in keeps it as an opaque value. */
fun translateCoreExpr(expr: GoExpression, mapper: GoPsiMapper, cfgBuilder: IrCfgRegionBuilder, config: GoDfaConfig): IrExpr = IrExpr(expr)

/** The variable, parameter or receiver this expression names (through parentheses); null for other expressions. */
fun GoExpression.getVariableOrParameterOrReceiverDefinition(): GoNamedElement? {
  val reference = unwrapParentheses() as? GoReferenceExpression ?: return null
  return when (val target = reference.resolve()) {
    is GoVarDefinition, is GoParamDefinition, is GoReceiver -> target as GoNamedElement
    else -> null
  }
}

/** The expression inside any parentheses; null when the parentheses are empty. */
fun GoExpression.unwrapParentheses(): GoExpression? {
  var current: GoExpression? = this
  while (current is GoParenthesesExpr) current = current.expression
  return current
}
