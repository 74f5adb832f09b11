package com.selradex.inspections.structlayout

/**
 * Internal type representation used for struct layout computation.
 */
sealed class GoTypeDescriptor {
  /**
   * Basic/primitive type.
   * @param kind the Go basic type kind
   */
  data class Basic(val kind: GoBasicKind) : GoTypeDescriptor()

  /**
   * Fixed-size array type.
   * @param elem element type descriptor
   * @param length number of elements
   */
  data class Array(val elem: GoTypeDescriptor, val length: Long) : GoTypeDescriptor()

  /** Slice type. */
  data object Slice : GoTypeDescriptor()

  /**
   * Struct type containing the resolved field layout.
   * @param fields field descriptors
   * @param minAlignment explicit alignment override, or 0 for default
   */
  data class Struct(
    val fields: List<GoTypeDescriptor>,
    val minAlignment: Long = 0L
  ) : GoTypeDescriptor()

  /** Interface type. */
  data object Interface : GoTypeDescriptor()

  /** Pointer type. */
  data object Pointer : GoTypeDescriptor()

  /** Map type. */
  data object Map : GoTypeDescriptor()

  /** Channel type. */
  data object Chan : GoTypeDescriptor()

  /** Function type. */
  data object Func : GoTypeDescriptor()

  /** Type that could not be resolved. */
  data object Unresolvable : GoTypeDescriptor()
}
