/*
 * Holds one parsed entry located by file, package, optional type and function, plus its category
 * and detail.
 */
package com.intellij.go.performance.escapeAnalysis

data class ParsedItem(
  val fileName: String,
  val filePath: String,
  val directoryPath: String,
  val packageName: String,
  val typeName: String?,
  val funcName: String,
  val category: String,
  val detail: DetailNodeData,
)
