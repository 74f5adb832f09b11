package com.selradex.codeInsight.imports

/** An import of a Go file: the package's import path and the name it is imported under (null: the package's own). */
data class GoImport @JvmOverloads constructor(val importPath: String, val alias: String? = null)
