/*
 * Wraps a function result under a substitution and forwards each getter to the generic result.
 * What a getter returns is instantiated: a single type goes through the type factory, and result
 * parameters go through an instantiated parameter list.
 */
package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoParameters
import com.selradex.psi.GoResult
import com.selradex.psi.GoType
import com.selradex.psi.impl.generics.GoSubstitution
import com.intellij.psi.PsiElement

/** The result of an instantiated signature: a single type, or result parameters, instantiated. */
class GoInstantiatedResult private constructor(generic: GoResult, substitution: GoSubstitution, context: PsiElement) :
  GoInstantiatedPsiElement<GoResult>(generic, substitution, context), GoResult {
  /**
   * Null when the generic result has no single type.
   */
  override fun getType(): GoType? = instantiate(generic.type)
  override fun getParameters(): GoParameters? =
    generic.parameters?.let { GoInstantiatedParameters.create(it, substitution, instantiationContext) }

  companion object {
    fun create(result: GoResult, substitution: GoSubstitution, context: PsiElement): GoResult =
      GoInstantiatedResult(genericOf(result), substitution, context)
  }
}
