package com.intellij.kubernetes

/**
 * Character rules for label keys and values: a key is an optional DNS-subdomain prefix and a
 * name; a value is a name or empty; a merge key is YAML's "<<".
 */
enum class TextRegex(private val regex: Regex) {
  KEY(Regex("([a-z0-9]([-a-z0-9.]*[a-z0-9])?/)?[A-Za-z0-9._-]+")),
  VALUE(Regex("[A-Za-z0-9._-]*")),
  MERGE_KEY(Regex("<<"));

  fun matches(text: String): Boolean = regex.matches(text)
}
