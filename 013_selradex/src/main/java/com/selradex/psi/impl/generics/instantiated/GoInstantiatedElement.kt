package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoMethodSpec
import com.selradex.psi.GoNamedElement
import com.selradex.psi.GoSignature
import com.selradex.psi.impl.generics.GoSubstitution
import com.intellij.psi.PsiElement

/** A generic element seen with its type parameters bound, e.g. List[int] of List[T]. */
interface GoInstantiatedElement<T : PsiElement> {
  /** The generic element it instantiates. */
  val generic: T

  /** The type arguments bound to the generic element's type parameters. */
  val substitution: GoSubstitution

  /** The element where the instantiation is written, e.g. the call or index expression. */
  val instantiationContext: PsiElement
}

/** An instantiated generic declaration. */
interface GoInstantiatedNamedElement : GoNamedElement, GoInstantiatedElement<GoNamedElement>

/** A method of an instantiated generic interface. */
interface GoInstantiatedMethodSpec : GoMethodSpec, GoInstantiatedElement<GoMethodSpec> {
  companion object {
    fun create(spec: GoMethodSpec, substitution: GoSubstitution, context: PsiElement): GoMethodSpec =
      GoInstantiatedMethodSpecImpl(genericOf(spec), substitution, context)
  }
}

/** The method keeps its name; its signature is instantiated. */
private class GoInstantiatedMethodSpecImpl(generic: GoMethodSpec, substitution: GoSubstitution, context: PsiElement) :
  GoInstantiatedPsiElement<GoMethodSpec>(generic, substitution, context), GoInstantiatedMethodSpec {
  override fun getSignature(): GoSignature? = generic.signature?.let { GoInstantiatedSignature.create(it, substitution, instantiationContext) }
  override fun getName(): String? = generic.name
  override fun getIdentifier(): PsiElement? = generic.identifier
}
