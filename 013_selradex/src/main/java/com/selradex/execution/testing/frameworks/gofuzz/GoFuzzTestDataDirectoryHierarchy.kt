package com.selradex.execution.testing.frameworks.gofuzz

import com.intellij.openapi.vfs.VirtualFile

/**
 * Where a fuzz corpus file sits: PACKAGE/testdata/fuzz/FuzzName/file. [fuzzFuncNameDir] is named after the fuzz
 * function, [packageDir] holds the package with the fuzz test.
 */
class GoFuzzTestDataDirectoryHierarchy private constructor(val packageDir: VirtualFile, val fuzzFuncNameDir: VirtualFile) {
  companion object {
    /** The hierarchy of [corpusFile]; null when it does not sit in testdata/fuzz/NAME/ of a package. */
    @JvmStatic
    fun create(corpusFile: VirtualFile): GoFuzzTestDataDirectoryHierarchy? {
      val fuzzFuncNameDir = corpusFile.parent ?: return null
      val fuzzDir = fuzzFuncNameDir.parent?.takeIf { it.name == "fuzz" } ?: return null
      val testdata = fuzzDir.parent?.takeIf { it.name == "testdata" } ?: return null
      val packageDir = testdata.parent ?: return null
      return GoFuzzTestDataDirectoryHierarchy(packageDir, fuzzFuncNameDir)
    }
  }
}
