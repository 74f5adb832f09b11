/*
 * Wraps a parameter declaration of an instantiated signature: only getType goes through the
 * substitution, and the parameter definitions are those of the generic declaration.
 */
package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoParamDefinition
import com.selradex.psi.GoParameterDeclaration
import com.selradex.psi.GoType
import com.selradex.psi.impl.generics.GoSubstitution
import com.intellij.psi.PsiElement

/** A parameter declaration (a, b T) of an instantiated signature: the names stay, the type is instantiated. */
class GoInstantiatedParameterDeclaration private constructor(generic: GoParameterDeclaration, substitution: GoSubstitution,
                                                             context: PsiElement) :
  GoInstantiatedPsiElement<GoParameterDeclaration>(generic, substitution, context), GoParameterDeclaration {
  override fun getType(): GoType? = instantiate(generic.type)
  /**
   * These are the generic's own definitions, so every name in `a, b T` shares the single
   * instantiated type that getType returns.
   */
  override fun getParamDefinitionList(): List<GoParamDefinition> = generic.paramDefinitionList

  companion object {
    fun create(declaration: GoParameterDeclaration, substitution: GoSubstitution, context: PsiElement): GoParameterDeclaration =
      GoInstantiatedParameterDeclaration(genericOf(declaration), substitution, context)
  }
}
