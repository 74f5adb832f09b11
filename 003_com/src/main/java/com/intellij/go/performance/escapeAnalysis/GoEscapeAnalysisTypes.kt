/*
 * Derives escape analysis category data from the event type entries: all category names in entry
 * order, the default-enabled subset, and a name lookup, plus a regex capturing file, line and
 * column.
 */
package com.intellij.go.performance.escapeAnalysis

import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventType
import java.util.regex.Pattern

/**
 * Pattern for matching Go compiler output lines.
 * Example: main.go:42:10: escapes to heap
 */
internal val FILE_LOCATION_PATTERN: Pattern = Pattern.compile("(\\S+\\.go):(\\d+):(\\d+):")

val KNOWN_CATEGORIES: List<String> = GoEscapeAnalysisEventType.entries.map { it.categoryName }
val DEFAULT_ENABLED_CATEGORIES: Set<String> =
  GoEscapeAnalysisEventType.entries.filter { it.enabledByDefault }.map { it.categoryName }.toSet()

/**
 * Matches names exactly, so case matters, and returns null for an unknown name.
 */
fun categoryNameToEventType(categoryName: String): GoEscapeAnalysisEventType? =
  GoEscapeAnalysisEventType.entries.find { it.categoryName == categoryName }
