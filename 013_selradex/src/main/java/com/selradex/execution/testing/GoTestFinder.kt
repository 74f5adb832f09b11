package com.selradex.execution.testing

import com.intellij.psi.PsiFile

/**
 * Recognizes Go test files.
 */
object GoTestFinder {
  /** A file whose name ends with _test.go, which only `go test` builds. */
  @JvmStatic
  fun isTestFile(file: PsiFile?): Boolean = file?.name?.endsWith("_test.go") == true
}
