package com.selradex.psi.impl.generics

import com.selradex.psi.GoExpression
import com.selradex.psi.GoType
import com.intellij.psi.PsiElement

/** A type argument bound to a type parameter: a written type, or an expression parsed where a type is meant (`F[N]`). */
sealed class GoTypeArgument {
  /** The type the argument stands for; null when an expression has no type. */
  abstract val type: GoType?

  /** The element the argument was written as. */
  abstract val originalElement: PsiElement

  data class Type(override val type: GoType) : GoTypeArgument() {
    override val originalElement: PsiElement get() = type
  }

  data class Expression(val expression: GoExpression) : GoTypeArgument() {
    override val type: GoType? get() = expression.getGoType(null)
    override val originalElement: PsiElement get() = expression
  }
}
