/*
 * Wraps a GoIntroduceFunctionDialog as a function from a directory to the file names the dialog
 * lists.
 */
package com.selradex.inspections.unresolved.introduceFunctionOrMethod

import com.intellij.psi.PsiDirectory

internal class FilesInDirectoryFunction(private val dialog: GoIntroduceFunctionDialog) : (PsiDirectory) -> List<String> {
  override fun invoke(directory: PsiDirectory): List<String> = dialog.getFilesInDirectory(directory)
}
