package com.selradex.inspections.structlayout

/**
 * The pair of the declaration index and the name of a flat struct field.
 */
data class GoFlatField(val declarationIndex: Int, val name: String)
