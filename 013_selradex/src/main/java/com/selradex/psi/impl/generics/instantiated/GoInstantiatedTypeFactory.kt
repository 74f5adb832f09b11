/*
 * Builds instantiated types. create picks a wrapper by the kind of the generic type. The wrappers
 * forward text, children, project and file to the generic type, while function signatures and
 * struct fields are instantiated on each read. Re-instantiating a wrapper made here unwraps it and
 * merges the two substitutions, so such wrappers do not nest.
 */
package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoFieldDeclaration
import com.selradex.psi.GoFunctionType
import com.selradex.psi.GoSignature
import com.selradex.psi.GoStructType
import com.selradex.psi.GoType
import com.selradex.psi.GoTypeParamDefinition
import com.selradex.psi.GoTypeReferenceExpression
import com.selradex.psi.impl.GoLightType
import com.selradex.psi.impl.generics.GoSubstitution
import com.selradex.psi.impl.generics.GoTypeArgument
import com.intellij.psi.PsiElement

/** Makes the instantiated form of a generic type under a substitution. */
object GoInstantiatedTypeFactory {
  fun create(type: GoType, substitution: Map<GoTypeParamDefinition, GoTypeArgument>, context: PsiElement): GoType =
    create(type, GoSubstitution(substitution, emptyMap()), context)

  /**
   * An empty substitution leaves [type] as it is; an already instantiated type is instantiated again from its
   * generic type with both substitutions, the new one winning on a shared type parameter.
   */
  fun create(type: GoType, substitution: GoSubstitution, context: PsiElement): GoType {
    // With no parameter bindings and no reference bindings there is nothing to replace, so the
    // input comes back as it is, wrapped or not.
    if (substitution.params.isEmpty() && substitution.references.isEmpty()) return type
    val generic = (type as? GoInstantiatedType)?.generic ?: type
    // Map plus lets right-hand entries win: old {T→int} merged with new {T→string, U→bool} gives
    // {T→string, U→bool}.
    val merged = (type as? GoInstantiatedType)?.substitution?.let {
      GoSubstitution(it.params + substitution.params, it.references + substitution.references)
    } ?: substitution
    // Function and struct types get wrappers that also expose their signature or fields
    // instantiated; every other kind only forwards to the generic type.
    return when (generic) {
      is GoFunctionType -> Function(generic, merged, context)
      is GoStructType -> Struct(generic, merged, context)
      else -> Type(generic, merged, context)
    }
  }

  private open class Type(override val generic: GoType, override val substitution: GoSubstitution,
                          override val instantiationContext: PsiElement) : GoLightType(), GoInstantiatedType {
    override fun getText(): String = generic.text
    override fun getTypeReferenceExpression(): GoTypeReferenceExpression? = generic.typeReferenceExpression
    override fun getRealChildren(): Array<PsiElement> = arrayOf(generic)
    override fun getProject() = generic.project
    override fun getContainingFile() = generic.containingFile
    override fun toString() = "GoInstantiatedType(${generic.text} $substitution)"
  }

  private class Function(generic: GoFunctionType, substitution: GoSubstitution, context: PsiElement) :
    Type(generic, substitution, context), GoFunctionType {
    /**
     * The cast holds because create builds a Function only for a GoFunctionType generic.
     */
    override fun getSignature(): GoSignature? =
      (generic as GoFunctionType).signature?.let { GoInstantiatedSignature.create(it, substitution, instantiationContext) }
  }

  /** A struct whose field declarations are instantiated. */
  private class Struct(generic: GoStructType, substitution: GoSubstitution, context: PsiElement) :
    Type(generic, substitution, context), GoStructType {
    /**
     * The fields are mapped anew on each call, so the list and its wrappers are rebuilt on every
     * read.
     */
    override fun getFieldDeclarationList(): List<GoFieldDeclaration> =
      (generic as GoStructType).fieldDeclarationList.map { GoInstantiatedFieldDeclaration.create(it, substitution, instantiationContext) }
  }
}
