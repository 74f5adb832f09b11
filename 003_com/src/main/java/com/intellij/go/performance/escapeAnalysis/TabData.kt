/*
 * Holds a tab's output lines; enabledCategories is volatile, so reassignments are visible across
 * threads.
 */
package com.intellij.go.performance.escapeAnalysis

import kotlin.jvm.Volatile

data class TabData(val outputLines: List<OutputLine>,
                   val packageDir: String,
                   @Volatile var enabledCategories: Set<String>)
