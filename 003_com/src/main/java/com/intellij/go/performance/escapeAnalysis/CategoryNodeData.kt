/*
 * Value holding one category string; as a data class, equality compares that string.
 */
package com.intellij.go.performance.escapeAnalysis

data class CategoryNodeData(val category: String)
