/*
 * Holds an optional file path, which stays null when none is given.
 */
package com.intellij.go.performance.escapeAnalysis.action

internal data class JsonFileMetadata(val file: String? = null)
