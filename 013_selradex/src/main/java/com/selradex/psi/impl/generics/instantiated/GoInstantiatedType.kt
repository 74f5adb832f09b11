package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoType

/**
 * A generic type with its type parameters replaced by type arguments, e.g. List[int] of List[T].
 */
interface GoInstantiatedType : GoType, GoInstantiatedElement<GoType> {
  /** The generic type it instantiates. */
  override val generic: GoType
}
