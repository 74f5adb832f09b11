package com.selradex.execution.testing

import com.intellij.psi.PsiFile
import com.selradex.psi.GoFunctionDeclaration
import com.selradex.psi.GoFunctionOrMethodDeclaration

/**
 * Recognizes Go test files.
 */
object GoTestFinder {
  /** A file whose name ends with _test.go, which only `go test` builds. */
  @JvmStatic
  fun isTestFile(file: PsiFile?): Boolean = file?.name?.endsWith("_test.go") == true

  /** A function `go test` runs: TestXxx, BenchmarkXxx, ExampleXxx or FuzzXxx (the name goes on with no lower-case letter). */
  @JvmStatic
  fun isTestFunction(function: GoFunctionOrMethodDeclaration): Boolean {
    val name = function.name ?: return false
    return function is GoFunctionDeclaration &&
           listOf("Test", "Benchmark", "Example", "Fuzz").any { name.startsWith(it) && (name.length == it.length || !name[it.length].isLowerCase()) }
  }
}
