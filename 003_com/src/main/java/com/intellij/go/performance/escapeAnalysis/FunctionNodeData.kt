package com.intellij.go.performance.escapeAnalysis

/**
 * A function or method node; equality compares the name only.
 */
data class FunctionNodeData(val name: String)
