package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoType
import com.selradex.psi.impl.generics.GoSubstitution
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.PsiElementBase

/**
 * An element of a generic declaration seen under a substitution: it reads as its generic element, and the types it
 * holds come out instantiated.
 */
abstract class GoInstantiatedPsiElement<T : PsiElement>(
  final override val generic: T,
  final override val substitution: GoSubstitution,
  final override val instantiationContext: PsiElement,
) : PsiElementBase(), GoInstantiatedElement<T> {
  /** [type] with the substitution applied; null stays null. */
  protected fun instantiate(type: GoType?): GoType? = type?.let { GoInstantiatedTypeFactory.create(it, substitution, instantiationContext) }

  override fun getText(): String = generic.text
  override fun getProject() = generic.project
  override fun getContainingFile() = generic.containingFile
  override fun toString() = "${javaClass.simpleName}(${generic.text} $substitution)"
}

/** The generic element of [element] when it is already instantiated, else [element] itself. */
@Suppress("UNCHECKED_CAST")
internal fun <T : PsiElement> genericOf(element: T): T = (element as? GoInstantiatedElement<*>)?.generic as? T ?: element
