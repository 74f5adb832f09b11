/*
 * Value pairing a directory path with a package name; equality compares both fields.
 */
package com.intellij.go.performance.escapeAnalysis

data class DirectoryNodeData(val path: String, val packageName: String)
