/*
 * Sealed set of contexts for reverse type inference, each wrapping where the expected type comes
 * from: a call, an assignment's left side, a return type, or a target type.
 */
package com.selradex.psi.impl.generics

import com.selradex.psi.GoCallExpr
import com.selradex.psi.GoType
import com.selradex.psi.GoTypeOwner

sealed class GoReverseTypeInferenceContext {
    data class CallExpr(val expr: GoCallExpr) : GoReverseTypeInferenceContext()
    data class AssignmentStmt(val lhs: GoTypeOwner) : GoReverseTypeInferenceContext()
    data class ReturnStmt(val type: GoType) : GoReverseTypeInferenceContext()
    data class TargetType(val type: GoType) : GoReverseTypeInferenceContext()
}
