/*
 * Walks the PSI of a Go expression and records nilness-relevant facts into an IR CFG region
 * builder. It records dereferences for `*p`, `<-p`, field accesses and method calls on receivers.
 * It also marks variables as uncontrolled when their address is taken or when a function literal
 * references them, and marks composite-literal parts, the first index and type-assertion operands
 * as unsupported operations. In local mode it also invalidates error-typed arguments of calls.
 * Whether children are walked depends on the `recursive` flag through visitElement, which the
 * unary, reference and local-mode call visits call before handling the element itself. Global-mode
 * calls are passed to translateCallExpr, and variable IDs and locations always come from the
 * mapper.
 */
package com.selradex.dfa.translator

import com.selradex.dataflow.GoDataFlowUtil
import com.selradex.dfa.GoDfaConfig
import com.selradex.dfa.GoDfaMode
import com.selradex.dfa.translator.GoDereferenceKind.FieldAccess
import com.selradex.dfa.translator.GoDereferenceKind.MethodCallNilableReceiver
import com.selradex.dfa.translator.GoDereferenceKind.MethodCallNotNilReceiver
import com.selradex.dfa.translator.GoDereferenceKind.PointerDereference
import com.selradex.dfa.translator.global.translateCallExpr
import com.selradex.inspections.GoNilnessInspection
import com.selradex.psi.GoAnonymousFieldDefinition
import com.selradex.psi.GoCallExpr
import com.selradex.psi.GoCompositeLit
import com.selradex.psi.GoFieldDefinition
import com.selradex.psi.GoFunctionLit
import com.selradex.psi.GoIndexOrSliceExpr
import com.selradex.psi.GoMethodDeclaration
import com.selradex.psi.GoMethodSpec
import com.selradex.psi.GoReferenceExpression
import com.selradex.psi.GoTypeAssertionExpr
import com.selradex.psi.GoUnaryExpr
import com.selradex.psi.GoVisitor
import com.selradex.psi.impl.GoPsiUtil
import com.selradex.util.GoStdlibUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveVisitor
import com.intellij.rml.dfa.ir.cfg.IrCfgRegionBuilder

private class GoExpressionVisitor(private val cfgBuilder: IrCfgRegionBuilder,
                          private val mapper: GoPsiMapper,
                          private val recursive: Boolean,
                          private val config: GoDfaConfig) : GoVisitor(), PsiRecursiveVisitor {
    /**
     * Only recurses when `recursive` is set. Visits that never call this method (composite
     * literals, index/slice, type assertions, function literals) do not descend even then.
     */
    override fun visitElement(o: PsiElement) {
        if (recursive) {
            o.acceptChildren(this)
        }
    }

    override fun visitUnaryExpr(expr: GoUnaryExpr) {
        visitElement(expr)
        val operand = expr.expression ?: return
        when {
            // Both receive (`<-p`) and pointer indirection (`*p`) read through the operand, so
            // each is recorded as a dereference, but only when the operand resolves to a variable,
            // parameter or receiver.
            expr.arrow != null || expr.mul != null -> {
                val variable = operand.getVariableOrParameterOrReceiverDefinition()
                if (variable != null) {
                    // Stripping parentheses makes the recorded operand range cover `p` in `*(p)`
                    // rather than `(p)`.
                    val unwrappedOperand = operand.unwrapParentheses() ?: operand
                    addDereference(cfgBuilder, variable, expr, true,
                                   PointerDereference(expr.textRange, unwrappedOperand.textRange), mapper)
                }
            }
            // `&x` lets `x` be changed through the pointer outside the tracked flow, so `x` is
            // marked uncontrolled at this expression.
            expr.bitAnd != null -> {
                expr.expression?.getVariableOrParameterOrReceiverDefinition()?.let {
                    cfgBuilder.addUncontrolledVarStmt(mapper.getVarID(it), mapper.getLocation(expr))
                }
            }
        }
    }

    override fun visitCompositeLit(compositeLit: GoCompositeLit) {
        // Both the key and the value of each element are translated, then flagged as unsupported
        // at their own locations. Elements without an expression key or value are skipped.
        compositeLit.literalValue?.elementList?.forEach { element ->
            listOfNotNull(element.key?.expression, element.value?.expression)
                .forEach { expr ->
                    val irExpr = translateCoreExpr(expr, mapper, cfgBuilder, config)
                    cfgBuilder.addUnsupportedOperation(irExpr, mapper.getLocation(expr))
                }
        }
    }

    override fun visitIndexOrSliceExpr(o: GoIndexOrSliceExpr) {
        // Only the first of the index pair is translated, so in `a[i:j]` only `i` is recorded.
        o.indices.first?.let {
            val irExpr = translateCoreExpr(it, mapper, cfgBuilder, config)
            cfgBuilder.addUnsupportedOperation(irExpr, mapper.getLocation(it))
        }
    }

    override fun visitTypeAssertionExpr(o: GoTypeAssertionExpr) {
        val irExpr = translateCoreExpr(o.expression, mapper, cfgBuilder, config)
        cfgBuilder.addUnsupportedOperation(irExpr, mapper.getLocation(o.expression))
    }

    override fun visitReferenceExpression(ref: GoReferenceExpression) {
        visitElement(ref)
        val resolve = ref.resolve()
        // Only references that resolve to struct fields dereference their qualifier: `p.f` records
        // a field-access dereference of `p`. An unqualified field name has no qualifier and
        // records nothing.
        if (resolve is GoFieldDefinition || resolve is GoAnonymousFieldDefinition) {
            val qualifier = ref.resolvableQualifier ?: return
            addDereference(cfgBuilder, qualifier, qualifier, true, FieldAccess, mapper)
        }
    }

    override fun visitCallExpr(callExpr: GoCallExpr) {
        when (config.mode) {
            GoDfaMode.Local -> {
                visitElement(callExpr)

                for (argument in callExpr.argumentList.expressionList) {
                    val def = argument.getVariableOrParameterOrReceiverDefinition()
                    // Any variable of a type implementing `error` that is passed to a call is
                    // invalidated at the call, so facts known about it before the call are not
                    // carried past it.
                    if (def != null && GoStdlibUtil.implementsError(def.getGoType(null), def)) {
                        cfgBuilder.addVarInvalidationStmt(mapper.getVarID(def), mapper.getLocation(callExpr))
                    }
                }

                val methodRef = GoPsiUtil.getCallReference(callExpr)
                val method = methodRef?.resolve()
                // Calls to plain functions stop here, after the argument invalidation; only method
                // calls with a resolvable receiver expression go on.
                if (method !is GoMethodDeclaration && method !is GoMethodSpec) return
                val receiverRef = methodRef.resolvableQualifier ?: return
                val isNilReceiverAllowed = GoNilnessInspection.allowsNilReceiver(method as? GoMethodDeclaration)
                val kind = when {
                    isNilReceiverAllowed -> MethodCallNilableReceiver
                    else -> MethodCallNotNilReceiver(receiverRef.textRange)
                }
                // The receiver must be non-nil only when the method does not allow a nil receiver.
                // In that case the kind also carries the receiver's text range.
                addDereference(cfgBuilder, receiverRef, callExpr, !isNilReceiverAllowed, kind, mapper)
            }
            GoDfaMode.Global -> translateCallExpr(callExpr, mapper, cfgBuilder, config)
        }
    }

    override fun visitFunctionLit(function: GoFunctionLit) {
        // The literal's body is not walked. Instead, each variable that findUnpredictableVars
        // returns for it is marked uncontrolled at the literal's location.
        for (varOrParameter in GoDataFlowUtil.findUnpredictableVars(function)) {
            cfgBuilder.addUncontrolledVarStmt(mapper.getVarID(varOrParameter), mapper.getLocation(function))
        }
    }
}
