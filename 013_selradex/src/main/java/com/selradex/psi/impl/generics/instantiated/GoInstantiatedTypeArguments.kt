/*
 * Wraps a type argument list under a substitution, so that each read of the list instantiates
 * every written argument again through the type factory.
 */
package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoType
import com.selradex.psi.GoTypeArguments
import com.selradex.psi.impl.generics.GoSubstitution
import com.intellij.psi.PsiElement

/** Type arguments written in a generic declaration (Box[T]) with the type parameters among them bound. */
class GoInstantiatedTypeArguments private constructor(generic: GoTypeArguments, substitution: GoSubstitution, context: PsiElement) :
  GoInstantiatedPsiElement<GoTypeArguments>(generic, substitution, context), GoTypeArguments {
  /**
   * mapNotNull drops only what instantiate returns as null, which happens only for a null input,
   * so the number of arguments is kept.
   */
  override fun getTypeList(): List<GoType> = generic.typeList.mapNotNull(::instantiate)

  companion object {
    fun create(arguments: GoTypeArguments, substitution: GoSubstitution, context: PsiElement): GoTypeArguments =
      GoInstantiatedTypeArguments(genericOf(arguments), substitution, context)
  }
}
