/*
 * Wraps a struct field declaration of an instantiated generic struct. The declared type is
 * instantiated directly, and an embedded field is wrapped in its own instantiated definition. The
 * field names and tag come straight from the generic declaration.
 */
package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoAnonymousFieldDefinition
import com.selradex.psi.GoFieldDeclaration
import com.selradex.psi.GoFieldDefinition
import com.selradex.psi.GoTag
import com.selradex.psi.GoType
import com.selradex.psi.impl.generics.GoSubstitution
import com.intellij.psi.PsiElement

/** A field declaration of an instantiated generic struct: its type, or its embedded type, is instantiated. */
class GoInstantiatedFieldDeclaration private constructor(generic: GoFieldDeclaration, substitution: GoSubstitution, context: PsiElement) :
  GoInstantiatedPsiElement<GoFieldDeclaration>(generic, substitution, context), GoFieldDeclaration {
  override fun getType(): GoType? = instantiate(generic.type)
  /**
   * A null embedded field stays null. Otherwise it is wrapped with this declaration's substitution
   * and instantiation context, so its type is instantiated too.
   */
  override fun getAnonymousFieldDefinition(): GoAnonymousFieldDefinition? =
    generic.anonymousFieldDefinition?.let { GoInstantiatedAnonymousFieldDefinition.create(it, substitution, instantiationContext) }
  /**
   * Field names and tags are not types, so they are returned unwrapped.
   */
  override fun getFieldDefinitionList(): List<GoFieldDefinition> = generic.fieldDefinitionList
  override fun getTag(): GoTag? = generic.tag

  companion object {
    fun create(declaration: GoFieldDeclaration, substitution: GoSubstitution, context: PsiElement): GoFieldDeclaration =
      GoInstantiatedFieldDeclaration(genericOf(declaration), substitution, context)
  }
}
