/*
 * Wraps a function signature so that its parameters, result and result type are read with the
 * substitution applied. Each getter builds a fresh instantiated wrapper around the generic part on
 * every call. Text, project and file come straight from the generic signature, so the wrapper
 * reads like it.
 */
package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoParameters
import com.selradex.psi.GoResult
import com.selradex.psi.GoSignature
import com.selradex.psi.GoSignatureOwner
import com.selradex.psi.GoType
import com.selradex.psi.GoTypeParamDefinition
import com.selradex.psi.GoTypeParameters
import com.selradex.psi.impl.generics.GoSubstitution
import com.selradex.psi.impl.generics.GoTypeArgument
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.PsiElementBase

/** The signature of a generic function or method with its type parameters bound. */
class GoInstantiatedSignature private constructor(
  override val generic: GoSignature,
  override val substitution: GoSubstitution,
  override val instantiationContext: PsiElement,
) : PsiElementBase(), GoSignature, GoInstantiatedElement<GoSignature> {
  /**
   * Type parameters are returned as declared: the substitution binds them but does not rewrite
   * their declarations.
   */
  override fun getTypeParameters(): GoTypeParameters? = generic.typeParameters
  override fun getParameters(): GoParameters? = generic.parameters?.let { GoInstantiatedParameters.create(it, substitution, instantiationContext) }
  override fun getResult(): GoResult? = generic.result?.let { GoInstantiatedResult.create(it, substitution, instantiationContext) }

  /** The single result type with the substitution applied. */
  override fun getResultType(): GoType? = generic.resultType?.let { GoInstantiatedTypeFactory.create(it, substitution, instantiationContext) }
  override fun getText(): String = generic.text
  override fun getProject() = generic.project
  override fun getContainingFile() = generic.containingFile

  /**
   * The map form wraps the bindings into a substitution with no reference bindings, and it returns
   * null when the declaration has no signature.
   */
  companion object {
    /** Null for a declaration without a signature. */
    fun create(declaration: GoSignatureOwner, substitution: Map<GoTypeParamDefinition, GoTypeArgument>, context: PsiElement): GoSignature? =
      declaration.signature?.let { GoInstantiatedSignature(it, GoSubstitution(substitution, emptyMap()), context) }

    /**
     * An instantiated signature is unwrapped to its generic one, so its old substitution is
     * dropped and only the given one applies. Unlike the type factory, nothing is merged here.
     */
    fun create(signature: GoSignature, substitution: GoSubstitution, context: PsiElement): GoSignature =
      GoInstantiatedSignature((signature as? GoInstantiatedSignature)?.generic ?: signature, substitution, context)
  }
}
