// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.javascript.types

/** TypeScript's type flags, numbered as the compiler numbers them. */
object TSTypeFlags {
  const val any: Long = 1L shl 0
  const val unknown: Long = 1L shl 1
  const val string: Long = 1L shl 2
  const val number: Long = 1L shl 3
  const val boolean: Long = 1L shl 4
  const val enum: Long = 1L shl 5
  const val bigInt: Long = 1L shl 6
  const val stringLiteral: Long = 1L shl 7
  const val numberLiteral: Long = 1L shl 8
  const val booleanLiteral: Long = 1L shl 9
  const val enumLiteral: Long = 1L shl 10
  const val bigIntLiteral: Long = 1L shl 11
  const val eSSymbol: Long = 1L shl 12
  const val uniqueESSymbol: Long = 1L shl 13
  const val void: Long = 1L shl 14
  const val undefined: Long = 1L shl 15
  const val `null`: Long = 1L shl 16
  const val never: Long = 1L shl 17
  const val typeParameter: Long = 1L shl 18
  const val `object`: Long = 1L shl 19
  const val union: Long = 1L shl 20
  const val intersection: Long = 1L shl 21
}

/** TypeScript's object flags, numbered as the compiler numbers them. */
object TSObjectFlags {
  const val `class`: Long = 1L shl 0
  const val `interface`: Long = 1L shl 1
  const val reference: Long = 1L shl 2
  const val tuple: Long = 1L shl 3
}

/** TypeScript's symbol flags, numbered as the compiler numbers them. */
object TSSymbolFlags {
  const val transient: Long = 1L shl 25
}
