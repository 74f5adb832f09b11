package com.intellij.go.performance.escapeAnalysis

/**
 * A receiver type node grouping its methods; equality compares the name only.
 */
data class TypeNodeData(val name: String)
