/*
 * Follows a Go type through alias chains to the type it finally denotes, instantiating generic
 * spec types at each step; one variant also removes a single pointer level. Both funnel into the
 * private recursive function, whose visited set is shared across one whole walk so cyclic aliases
 * end with null instead of looping.
 */
package com.selradex.psi.impl

import com.selradex.psi.GoPointerType
import com.selradex.psi.GoSpecType
import com.selradex.psi.GoType
import com.selradex.psi.GoTypeSpec
import com.selradex.psi.impl.generics.getInstantiatedSpecType
import com.intellij.psi.ResolveState

fun GoType.unwrapAliasWithSubstitution(state: ResolveState? = null): GoType? {
  // Without a caller state, one is built from this type's own context.
  val resolveState = state ?: GoPsiImplUtil.createContextOnElement(this)
  return unwrapAliasWithSubstitutionImpl(this, resolveState, mutableSetOf())
}

fun GoType.unwrapAliasWithSubstitutionAndDeref(state: ResolveState): GoType? {
  val typeUnwrappedWithGenericSubstitution = unwrapAliasWithSubstitution(state)
  if (typeUnwrappedWithGenericSubstitution is GoPointerType) {
    // A pointer without an element type, or whose element does not resolve to a type spec, is
    // returned unchanged.
    val pointerElementType = typeUnwrappedWithGenericSubstitution.type ?: return typeUnwrappedWithGenericSubstitution

    return when (val resolved = pointerElementType.resolve(state)) {
      is GoTypeSpec -> getInstantiatedSpecType(resolved.specType, pointerElementType)
      else -> typeUnwrappedWithGenericSubstitution
    }
  }
  return typeUnwrappedWithGenericSubstitution
}

private fun unwrapAliasWithSubstitutionImpl(type: GoType, state: ResolveState, visitedTypes: MutableSet<GoType>): GoType? {
  // Revisiting a type means a cycle: for `type A = B; type B = A` the walk visits A, B, then A
  // again and returns null.
  if (!visitedTypes.add(type)) return null

  // keep the right operand of generic alias type e.g. `type Map[K comparable, V any] = map[K]V`
  if (type is GoSpecType) {
    val typeSpec = type.typeSpec ?: return type
    if (typeSpec.isTypeAlias) {
      type.type?.let { return unwrapAliasWithSubstitutionImpl(it, state, visitedTypes) }
    }
  }

  // A type resolving to a spec is instantiated with its own type arguments and unwrapped again;
  // anything else ends the walk as itself.
  val resolve = type.resolve(state)
  if (resolve is GoTypeSpec) {
    val instantiatedSpecType = getInstantiatedSpecType(resolve.specType, type)
    return unwrapAliasWithSubstitutionImpl(instantiatedSpecType, state, visitedTypes)
  }
  return type
}
