/*
 * Wraps a union constraint element so its terms are read through a substitution: each term of the
 * generic element is wrapped in an instantiated term that carries the same substitution and
 * instantiation context.
 */
package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoConstraintElem
import com.selradex.psi.GoConstraintTerm
import com.selradex.psi.impl.generics.GoSubstitution
import com.intellij.psi.PsiElement

/** A constraint element (a union of terms) whose terms are instantiated. */
class GoInstantiatedConstraintElem private constructor(generic: GoConstraintElem, substitution: GoSubstitution, context: PsiElement) :
  GoInstantiatedPsiElement<GoConstraintElem>(generic, substitution, context), GoConstraintElem {
  /**
   * A fresh list of wrappers is built on every call, in the generic element's term order.
   */
  override fun getConstraintTermList(): List<GoConstraintTerm> =
    generic.constraintTermList.map { GoInstantiatedConstraintTerm.create(it, substitution, instantiationContext) }

  companion object {
    fun create(elem: GoConstraintElem, substitution: GoSubstitution, context: PsiElement): GoConstraintElem =
      GoInstantiatedConstraintElem(genericOf(elem), substitution, context)
  }
}
