// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi.impl.generics

import com.intellij.psi.ResolveState
import com.selradex.psi.GoType

/** The set of types a constraint admits. */
sealed class GoTypeSet {
  /** A union of terms: T or ~T. */
  class Terms private constructor(val terms: List<GoAbstractConstraintTerm>) : GoTypeSet() {
    companion object {
      /** The union of [terms]; no terms is the empty set. */
      @JvmStatic
      fun of(terms: List<GoAbstractConstraintTerm>): GoTypeSet = if (terms.isEmpty()) Empty else Terms(terms.toList())
    }
  }

  /** No type. */
  object Empty : GoTypeSet()

  /** The comparable types. */
  object Comparable : GoTypeSet()

  /** Every type (a constraint of methods only). */
  object All : GoTypeSet()
}

/** A term of a constraint: T, or ~T for every type whose underlying type is T. */
class GoAbstractConstraintTerm(val type: GoType?, private val tilde: Boolean) {
  fun hasTilde(): Boolean = tilde

  companion object {
    /** The exact term of [type]. */
    @JvmStatic
    fun of(type: GoType, state: ResolveState?): GoAbstractConstraintTerm? = GoAbstractConstraintTerm(type, false)
  }
}
