package com.selradex.psi.impl.generics

import com.selradex.psi.GoType
import com.selradex.psi.GoTypeParamDefinition
import com.selradex.psi.GoTypeReferenceExpression
import com.selradex.psi.impl.generics.instantiated.GoInstantiatedType

/**
 * The type arguments bound to type parameters, e.g. {T -> int} for List[int] of List[T];
 * [references] binds single type references written in the generic declaration.
 */
data class GoSubstitution(
  val params: Map<GoTypeParamDefinition, GoTypeArgument>,
  val references: Map<GoTypeReferenceExpression, GoTypeArgument>,
) {
  companion object {
    @JvmField
    val EMPTY = GoSubstitution(emptyMap(), emptyMap())
  }
}

/** The instantiated type a substitution source is; null for a type that is not instantiated. */
fun GoType.toInstantiated(): GoInstantiatedType? = this as? GoInstantiatedType
