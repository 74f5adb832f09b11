package com.selradex.inspections.unresolved.introduceFunctionOrMethod

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.selradex.psi.GoFile

/**
 * The dialog that asks where an unresolved function is introduced: the file of the chosen package directory that
 * receives the new function.
 */
internal class GoIntroduceFunctionDialog(val project: Project) {
  /** The names of the Go files of [directory], sorted, the files to choose from. */
  fun getFilesInDirectory(directory: PsiDirectory): List<String> =
    directory.files.filter { it is GoFile || it.name.endsWith(".go") }.map { it.name }.sorted()
}
