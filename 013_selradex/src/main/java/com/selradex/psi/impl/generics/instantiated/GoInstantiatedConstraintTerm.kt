package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoConstraintTerm
import com.selradex.psi.GoType
import com.selradex.psi.impl.generics.GoSubstitution
import com.intellij.psi.PsiElement

/** A term of a type constraint (~T, int) with the type parameters it names bound. */
class GoInstantiatedConstraintTerm private constructor(generic: GoConstraintTerm, substitution: GoSubstitution, context: PsiElement) :
  GoInstantiatedPsiElement<GoConstraintTerm>(generic, substitution, context), GoConstraintTerm {
  override fun getType(): GoType? = instantiate(generic.type)

  companion object {
    fun create(term: GoConstraintTerm, substitution: GoSubstitution, context: PsiElement): GoConstraintTerm =
      GoInstantiatedConstraintTerm(genericOf(term), substitution, context)
  }
}
