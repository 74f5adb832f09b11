/*
 * Value pairing a file name with its path; data-class equality compares both strings.
 */
package com.intellij.go.performance.escapeAnalysis

data class EscapeFileNodeData(val fileName: String, val filePath: String)
