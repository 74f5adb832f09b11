package com.selradex.psi.impl.generics

import com.selradex.psi.GoArrayOrSliceType
import com.selradex.psi.GoFunctionType
import com.selradex.psi.GoInterfaceType
import com.selradex.psi.GoMapType
import com.selradex.psi.GoStructType
import com.selradex.psi.GoType
import com.selradex.psi.GoTypeParameter
import com.intellij.psi.ResolveState

/**
 * The type set of [type]: of an interface its terms; of a type parameter the type set of its constraint; of any other
 * type the single exact term of the type.
 */
fun computeTypeSet(type: GoType, state: ResolveState?): GoTypeSet {
  if (type is GoTypeParameter) return type.constraintType?.let { computeTypeSet(it, state) } ?: GoTypeSet.All
  // the predeclared constraints
  val reference = type.typeReferenceExpression
  if (reference != null && reference.qualifier == null && reference.resolve() == null) {
    when (reference.identifier?.text) {
      "any" -> return GoTypeSet.All
      "comparable" -> return GoTypeSet.Comparable
    }
  }
  val underlying = type.getUnderlyingType(state)
  if (underlying is GoInterfaceType) return underlying.computeTypeSet(state)
  return GoTypeSet.Terms.of(listOfNotNull(GoAbstractConstraintTerm.of(type, state)))
}

/** The terms whose types are comparable: slices, maps, functions and structs holding them are not. */
fun retainComparable(terms: List<GoAbstractConstraintTerm>, state: ResolveState?, strict: Boolean): List<GoAbstractConstraintTerm> =
  terms.filter { term -> term.type?.let { isComparable(it, state) } ?: !strict }

private fun isComparable(type: GoType, state: ResolveState?, depth: Int = 0): Boolean {
  if (depth > 20) return true
  return when (val underlying = type.getUnderlyingType(state)) {
    is GoMapType, is GoFunctionType -> false
    is GoArrayOrSliceType -> underlying.isArray && (underlying.type?.let { isComparable(it, state, depth + 1) } ?: true)
    is GoStructType -> underlying.fieldDeclarationList.all { field -> (field.type ?: field.anonymousFieldDefinition?.type)?.let { isComparable(it, state, depth + 1) } ?: true }
    else -> true
  }
}
