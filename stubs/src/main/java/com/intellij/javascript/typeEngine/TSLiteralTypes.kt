// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.javascript.typeEngine

import com.intellij.javascript.types.TSLiteralType
import com.intellij.javascript.types.TSNumberLiteralType

/** The number as a Double, so 1 and 1.0 are one value. */
val TSNumberLiteralType.doubleValue: Double? get() = (value as? Number)?.toDouble()

/** The enum and member name of an enum member's literal, or null for a plain literal. */
val TSLiteralType.enumAndFieldNames: Pair<String, String>?
  get() {
    val enumName = enumName ?: return null
    val fieldName = enumFieldName ?: return null
    return enumName to fieldName
  }
