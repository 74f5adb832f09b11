/*
 * Presents a parameter list under a substitution. Each call to getParameterDeclarationList wraps
 * every generic declaration in an instantiated one, so the types read through it come out with
 * their type parameters bound.
 */
package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoParameterDeclaration
import com.selradex.psi.GoParameters
import com.selradex.psi.impl.generics.GoSubstitution
import com.intellij.psi.PsiElement

/** The parameters (or named results) of an instantiated signature, each declaration instantiated. */
class GoInstantiatedParameters private constructor(generic: GoParameters, substitution: GoSubstitution, context: PsiElement) :
  GoInstantiatedPsiElement<GoParameters>(generic, substitution, context), GoParameters {
  override fun getParameterDeclarationList(): List<GoParameterDeclaration> =
    generic.parameterDeclarationList.map { GoInstantiatedParameterDeclaration.create(it, substitution, instantiationContext) }

  companion object {
    /**
     * An already instantiated list is unwrapped first. Its former substitution is dropped, and
     * only the given one applies.
     */
    fun create(parameters: GoParameters, substitution: GoSubstitution, context: PsiElement): GoParameters =
      GoInstantiatedParameters(genericOf(parameters), substitution, context)
  }
}
