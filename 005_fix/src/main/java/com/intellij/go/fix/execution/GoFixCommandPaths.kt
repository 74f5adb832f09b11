/*
 * Holds the directory `go fix` runs in and the package arguments passed to it.
 */
package com.intellij.go.fix.execution

import java.nio.file.Path

data class GoFixCommandPaths(
    val workingDirectory: Path,
    val packagePathParameters: List<String>,
)
