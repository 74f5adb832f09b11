// Stand-in for the host IDE's microservices framework: only the members this project calls.
package com.intellij.microservices.url.references

/** Splits a URL path into its segments; [placeholder] matches path variables such as "{id}". */
open class UrlPksParser(val placeholder: Regex? = null) {
  /** The ranges of the path's segments, e.g. "/a/{id}" gives 1..1 and 3..6. */
  open fun segmentRanges(path: String): List<IntRange> {
    val result = ArrayList<IntRange>()
    var start = 0
    for (i in 0..path.length) {
      if (i == path.length || path[i] == '/' || path[i] == '?' || path[i] == '#') {
        if (i > start) result += start until i
        if (i < path.length && path[i] != '/') break
        start = i + 1
      }
    }
    return result
  }
}
