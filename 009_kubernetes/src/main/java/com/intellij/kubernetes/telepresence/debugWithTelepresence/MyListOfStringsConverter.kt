package com.intellij.kubernetes.telepresence.debugWithTelepresence

import com.intellij.util.xmlb.Converter

/**
 * Stores a list of strings in one attribute: the items joined by commas, a comma or backslash in an
 * item escaped with a backslash.
 */
class MyListOfStringsConverter : Converter<MutableList<String>>() {
  override fun toString(value: MutableList<String>): String =
    value.joinToString(",") { it.replace("\\", "\\\\").replace(",", "\\,") }

  override fun fromString(value: String): MutableList<String> {
    if (value.isEmpty()) return mutableListOf()
    val items = mutableListOf<String>()
    val item = StringBuilder()
    var escaped = false
    for (c in value) {
      when {
        escaped -> { item.append(c); escaped = false }
        c == '\\' -> escaped = true
        c == ',' -> { items += item.toString(); item.setLength(0) }
        else -> item.append(c)
      }
    }
    items += item.toString()
    return items
  }
}
