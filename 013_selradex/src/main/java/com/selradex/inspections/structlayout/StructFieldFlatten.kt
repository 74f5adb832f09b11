/*
 * Expands field declarations into one flat entry per field name, each remembering its declaration
 * index. It also maps a reordered flat sequence back to a declaration order, rejecting orders that
 * split a declaration or use an out-of-range index.
 */
package com.selradex.inspections.structlayout

import com.selradex.psi.GoFieldDeclaration

fun flattenStructFields(declarations: List<GoFieldDeclaration>): List<GoFlatField> {
  val out = ArrayList<GoFlatField>(declarations.size)
  for ((declIndex, decl) in declarations.withIndex()) {
    val defs = decl.fieldDefinitionList
    // An embedded field has no named definitions, so it yields a single entry, named after the
    // embedded field or empty.
    if (defs.isEmpty()) {
      val anon = decl.anonymousFieldDefinition
      out.add(GoFlatField(declIndex, anon?.name ?: ""))
      continue
    }
    for (def in defs) {
      out.add(GoFlatField(declIndex, def.name ?: ""))
    }
  }
  return out
}

/**
 * Collapses per-name specifiers back to `GoFieldDeclaration` indices.
 * Multi-specifier declarations must stay contiguous in the flat order.
 */
fun collapseFlatOrderToDeclarations(flatToDecl: List<Int>, flatOrder: List<Int>): List<Int>? {
  // Any flat index outside flatToDecl rejects the whole order.
  if (flatOrder.any { it >= flatToDecl.size }) return null
  val seen = LinkedHashSet<Int>()
  val declOrder = ArrayList<Int>()
  var lastDeclIndex = -1
  for (flat in flatOrder) {
    val declIndex = flatToDecl[flat]
    // With flatToDecl [0,0,1], order [1,0,2] gives [0,1], while [0,2,1] returns null because
    // declaration 0 reappears after 1.
    if (declIndex != lastDeclIndex) {
      if (!seen.add(declIndex)) return null
      declOrder.add(declIndex)
      lastDeclIndex = declIndex
    }
  }
  return declOrder
}
