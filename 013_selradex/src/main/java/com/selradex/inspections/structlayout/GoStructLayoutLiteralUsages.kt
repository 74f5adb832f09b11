package com.selradex.inspections.structlayout

import com.selradex.inspections.GoInspectionUtil
import com.selradex.psi.GoArrayOrSliceType
import com.selradex.psi.GoCompositeLit
import com.selradex.psi.GoConstraintElem
import com.selradex.psi.GoConstraintTerm
import com.selradex.psi.GoInterfaceType
import com.selradex.psi.GoLiteralValue
import com.selradex.psi.GoMapType
import com.selradex.psi.GoNamedElement
import com.selradex.psi.GoParType
import com.selradex.psi.GoPointerType
import com.selradex.psi.GoReferencesSearch
import com.selradex.psi.GoSpecType
import com.selradex.psi.GoStructType
import com.selradex.psi.GoType
import com.selradex.psi.GoTypeArguments
import com.selradex.psi.GoTypeParamDefinition
import com.selradex.psi.GoTypeParameterDeclaration
import com.selradex.psi.GoTypeReferenceExpression
import com.selradex.psi.GoTypeSpec
import com.intellij.openapi.progress.ProgressManager
import com.intellij.psi.PsiElement
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.util.PsiTreeUtil
import kotlin.collections.ArrayDeque

/**
 * Detects whether a struct is constructed by an unkeyed (positional) composite literal anywhere —
 * directly, through a named type declared over it, or through a type parameter bounded by it
 * (directly or element-wise). Each element is searched only once, so mutually recursive
 * constraints terminate.
 */
internal object GoStructLayoutLiteralUsages {
  fun isConstructedByPositionalLiteral(typeSpec: GoTypeSpec): Boolean {
    val structType = (typeSpec.specType.type as? GoStructType) ?: return false
    // The type spec is marked seen up front so a self-referencing declaration never requeues it.
    val seen = HashSet<GoNamedElement>().apply { add(typeSpec) }
    val queue = ArrayDeque<Seed>()
    queue.add(Seed(element = typeSpec, isStructWrapped = false))
    while (queue.isNotEmpty()) {
      val seed = queue.removeFirst()
      val none = GoReferencesSearch.search(seed.element, seed.element.getUseScope()).forEach {
        ProgressManager.checkCanceled()
        val reference = it.element
        // A derived named type keeps the wrapped flag, since "type B A" literals are still struct
        // literals of the same layout.
        derivedType(reference)?.let { derived -> if (seen.add(derived)) queue.add(Seed(derived, seed.isStructWrapped)) }
        // Container, pointer and instantiated types set the flag, because the struct then appears
        // as nested elements rather than as the outer literal.
        namedContainerOver(reference)?.let { container -> if (seen.add(container)) queue.add(Seed(container, true)) }
        namedInstantiatedContainerOver(reference)?.let { container ->
          if (seen.add(container)) queue.add(Seed(container, true))
        }
        namedPointerOver(reference)?.let { pointed -> if (seen.add(pointed)) queue.add(Seed(pointed, true)) }
        // Constraint interfaces and type parameters inherit the flag, so "T interface{ S }" with a
        // literal "T{1, 2}" is judged like S itself.
        namedConstraintOver(reference)?.let { constraint -> if (seen.add(constraint)) queue.add(Seed(constraint, seed.isStructWrapped)) }
        typeParamsOver(reference).forEach { param -> if (seen.add(param)) queue.add(Seed(param, seed.isStructWrapped)) }
        interfaceConstraintTypeParamsOver(reference).forEach { param ->
          if (seen.add(param)) queue.add(Seed(param, seed.isStructWrapped))
        }
        containerTypeParamsOver(reference).forEach { param -> if (seen.add(param)) queue.add(Seed(param, true)) }
        // Returning false stops the search at the first positional construction; returning true
        // keeps scanning the remaining references.
        !constructsStructPositionally(reference, structType, seed.isStructWrapped)
      }
      // forEach returns false once the lambda returns false, so a false result here means some
      // reference built the struct positionally and the search stopped early.
      if (!none) return true
    }
    return false
  }

  /** Whether the composite literal enclosing the reference holds a positional literal of the struct. */
  private fun constructsStructPositionally(reference: PsiElement, structType: GoStructType, isStructWrapped: Boolean): Boolean {
    val literal = PsiTreeUtil.getParentOfType(reference, GoCompositeLit::class.java) ?: return false
    // Only an unwrapped seed whose reference sits in the literal's own type can use the outer
    // literal directly; for wrapped seeds the struct literal is an element nested somewhere
    // inside, so every literal value is checked.
    if (!isStructWrapped && literal.typeReferenceExpression?.let { PsiTreeUtil.isAncestor(it, reference, false) } == true) {
      return isPositional(literal.literalValue)
    }
    return SyntaxTraverser.psiTraverser(literal).filter(GoLiteralValue::class.java).any {
      isPositional(it) && it.resolvesTo(structType)
    }
  }

  /**
   * An empty literal such as "S{}" has no elements and is not positional; a single keyed element
   * makes the whole literal keyed.
   */
  private fun isPositional(literalValue: GoLiteralValue?): Boolean =
    literalValue?.elementList?.let { elements -> elements.isNotEmpty() && elements.all { it.key == null } } == true

  private fun GoLiteralValue.resolvesTo(structType: GoStructType): Boolean {
    val resolved = GoInspectionUtil.findStructTypeForLiteralValue(this) ?: return false
    // Equivalence rather than identity is used, since the resolved struct may be a different PSI
    // instance for the same declaration.
    return structType.manager.areElementsEquivalent(resolved, structType)
  }

  /** The named type whose entire definition is the type reference around [reference]. */
  private fun derivedType(reference: PsiElement): GoTypeSpec? {
    val typeReference = PsiTreeUtil.getParentOfType(reference, GoTypeReferenceExpression::class.java, false) ?: return null
    val specType = PsiTreeUtil.getParentOfType(typeReference, GoSpecType::class.java) ?: return null
    // Only the top-level reference counts; "type B []A" or "type B map[K]A" are left to the
    // container lookups.
    return typeReference.takeIf { specType.type?.typeReferenceExpression === it }?.let { specType.typeSpec }
  }

  /** The named array, slice or map type that reaches [reference] through container types only. */
  private fun namedContainerOver(reference: PsiElement): GoTypeSpec? {
    val typeReference = PsiTreeUtil.getParentOfType(reference, GoTypeReferenceExpression::class.java, false) ?: return null
    val specType = PsiTreeUtil.getParentOfType(typeReference, GoSpecType::class.java) ?: return null
    val container = specType.type ?: return null
    if (container !is GoArrayOrSliceType && container !is GoMapType) return null
    val start = typeReference.parent as? GoType ?: return null
    return specType.takeIf { reachesThroughContainersOnly(start, container) }?.typeSpec
  }

  /** The named type that passes [reference] as a type argument and whose underlying type is a container or pointer. */
  private fun namedInstantiatedContainerOver(reference: PsiElement): GoTypeSpec? {
    val typeReference = PsiTreeUtil.getParentOfType(reference, GoTypeReferenceExpression::class.java, false) ?: return null
    val specType = PsiTreeUtil.getParentOfType(typeReference, GoSpecType::class.java) ?: return null
    val alias = specType.type ?: return null
    // Containers and pointers spelled out directly are handled by namedContainerOver and namedPointerOver.
    if (alias is GoArrayOrSliceType || alias is GoMapType || alias is GoPointerType) return null
    // A spec that is exactly the reference, such as "type B A", belongs to derivedType.
    if (alias.typeReferenceExpression === typeReference) return null
    // The search stops at the spec type, so only type arguments inside this declaration, as in
    // "type B G[A]", qualify.
    if (PsiTreeUtil.getParentOfType(typeReference, GoTypeArguments::class.java, true, GoSpecType::class.java) == null) return null
    // Underlying type resolution decides whether the instantiated generic wraps its argument, for
    // example G[T] defined as []T.
    val underlying = alias.getUnderlyingType(reference)
    return specType.takeIf {
      underlying is GoArrayOrSliceType || underlying is GoMapType || underlying is GoPointerType
    }?.typeSpec
  }

  /** The named pointer type whose pointee is the type reference around [reference]. */
  private fun namedPointerOver(reference: PsiElement): GoTypeSpec? {
    val typeReference = PsiTreeUtil.getParentOfType(reference, GoTypeReferenceExpression::class.java, false) ?: return null
    val specType = PsiTreeUtil.getParentOfType(typeReference, GoSpecType::class.java) ?: return null
    val pointer = specType.type as? GoPointerType ?: return null
    // Parentheses are not unwrapped here; only "*A" written directly as the spec's type matches.
    return specType.takeIf { (typeReference.parent as? GoType)?.parent === pointer }?.typeSpec
  }

  /** The type parameters whose sole constraint term, without a tilde, is exactly the type around [reference]. */
  private fun typeParamsOver(reference: PsiElement): List<GoTypeParamDefinition> {
    val typeReference = PsiTreeUtil.getParentOfType(reference, GoTypeReferenceExpression::class.java, false) ?: return emptyList()
    val term = PsiTreeUtil.getParentOfType(typeReference, GoConstraintTerm::class.java) ?: return emptyList()
    // A tilde term admits other types with that underlying struct, which this search does not
    // follow.
    return if (!term.hasTilde() && (typeReference.parent as? GoType) === term.type) term.typeParamsFor() else emptyList()
  }

  /** The type parameters whose sole constraint term, without a tilde, is a container type that reaches [reference]. */
  private fun containerTypeParamsOver(reference: PsiElement): List<GoTypeParamDefinition> {
    val typeReference = PsiTreeUtil.getParentOfType(reference, GoTypeReferenceExpression::class.java, false) ?: return emptyList()
    val term = PsiTreeUtil.getParentOfType(typeReference, GoConstraintTerm::class.java) ?: return emptyList()
    val container = term.type ?: return emptyList()
    val start = typeReference.parent as? GoType ?: return emptyList()
    return if (!term.hasTilde() && reachesThroughContainersOnly(start, container)) term.typeParamsFor() else emptyList()
  }

  private fun GoConstraintTerm.typeParamsFor(): List<GoTypeParamDefinition> {
    val elem = PsiTreeUtil.getParentOfType(this, GoConstraintElem::class.java) ?: return emptyList()
    // A union of several terms does not pin the parameter to this struct, so such constraints are
    // ignored.
    if (elem.constraintTermList.size != 1) return emptyList()
    return PsiTreeUtil.getParentOfType(elem, GoTypeParameterDeclaration::class.java)?.typeParamDefinitionList
                           ?: emptyList()
  }

  /** The named interface type that embeds the type reference around [reference] as a base type. */
  private fun namedConstraintOver(reference: PsiElement): GoTypeSpec? {
    val typeReference = PsiTreeUtil.getParentOfType(reference, GoTypeReferenceExpression::class.java, false) ?: return null
    val interfaceType = typeReference.baseConstraintInterface() ?: return null
    val specType = PsiTreeUtil.getParentOfType(interfaceType, GoSpecType::class.java) ?: return null
    return specType.takeIf { it.type === interfaceType }?.typeSpec
  }

  /** The enclosing interface that lists this type reference among its base types, if any. */
  private fun GoTypeReferenceExpression.baseConstraintInterface(): GoInterfaceType? {
    val interfaceType = PsiTreeUtil.getParentOfType(this, GoInterfaceType::class.java) ?: return null
    // A reference nested inside a method signature of the interface is not a base type and is
    // excluded.
    return interfaceType.takeIf { it.getBaseTypesReferences().contains(this) }
  }

  /** The type parameters constrained by an interface that embeds the type reference around [reference]. */
  private fun interfaceConstraintTypeParamsOver(reference: PsiElement): List<GoTypeParamDefinition> {
    val typeReference = PsiTreeUtil.getParentOfType(reference, GoTypeReferenceExpression::class.java, false) ?: return emptyList()
    val interfaceType = typeReference.baseConstraintInterface() ?: return emptyList()
    return PsiTreeUtil.getParentOfType(interfaceType, GoTypeParameterDeclaration::class.java)?.typeParamDefinitionList
           ?: emptyList()
  }

  /** Whether [target] is reached from [from] through containers, pointers or parentheses only, with at least one non-parenthesized step. */
  private fun reachesThroughContainersOnly(from: GoType, target: GoType): Boolean {
    var cursor = from
    var containerTraversed = false
    // The walk ends at target by identity; from must lie inside target or the loop leaves at the
    // first non-type parent.
    while (cursor !== target) {
      val parent = cursor.parent
      when (parent) {
        is GoParType -> Unit
        is GoArrayOrSliceType, is GoMapType, is GoPointerType -> containerTraversed = true
        else -> return false
      }
      // The cast holds because the when expression returned false for any parent that is not one
      // of the listed type kinds.
      cursor = parent as GoType
    }
    // A bare or only parenthesized path such as "(A)" yields false, so plain references are left
    // to the other lookups.
    return containerTraversed
  }

  private class Seed(val element: GoNamedElement, val isStructWrapped: Boolean)
}
