/*
 * Wraps an embedded field of a generic struct so that reading its type goes through the
 * substitution, while the name and identifier come from the generic definition. Instances come
 * only from create, since the constructor is private.
 */
package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoAnonymousFieldDefinition
import com.selradex.psi.GoType
import com.selradex.psi.impl.generics.GoSubstitution
import com.intellij.psi.PsiElement

/** An embedded field of an instantiated generic struct: the embedded type is instantiated, the name stays. */
class GoInstantiatedAnonymousFieldDefinition private constructor(generic: GoAnonymousFieldDefinition, substitution: GoSubstitution,
                                                                 context: PsiElement) :
  GoInstantiatedPsiElement<GoAnonymousFieldDefinition>(generic, substitution, context), GoAnonymousFieldDefinition {
  /**
   * Each call instantiates the generic's type anew; nothing is cached here.
   */
  override fun getType(): GoType? = instantiate(generic.type)
  override fun getName(): String? = generic.name
  override fun getIdentifier(): PsiElement? = generic.identifier

  companion object {
    /**
     * The wrapper is built around genericOf(definition), and the result is typed as the plain
     * GoAnonymousFieldDefinition interface.
     */
    fun create(definition: GoAnonymousFieldDefinition, substitution: GoSubstitution, context: PsiElement): GoAnonymousFieldDefinition =
      GoInstantiatedAnonymousFieldDefinition(genericOf(definition), substitution, context)
  }
}
