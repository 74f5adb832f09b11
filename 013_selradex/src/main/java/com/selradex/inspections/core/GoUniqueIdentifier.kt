package com.selradex.inspections.core

import com.intellij.psi.PsiElement
import com.selradex.psi.GoFile
import com.selradex.psi.GoNamedElement

/**
 * Names a Go declaration across files: its name, and the import path of its package where that tells it apart.
 */
data class GoUniqueIdentifier(val importPath: String?, val name: String) {
  companion object {
    /**
     * The identifier of a named [element]; an unexported name, or any name with [withPackage], is qualified by
     * its package's import path. Null for an element without a name.
     */
    @JvmStatic
    fun of(element: PsiElement?, context: PsiElement?, withPackage: Boolean): GoUniqueIdentifier? {
      val named = element as? GoNamedElement ?: return null
      val name = named.name ?: return null
      val importPath = if (withPackage || !named.isPublic) (named.containingFile as? GoFile)?.getImportPath(false) else null
      return GoUniqueIdentifier(importPath, name)
    }
  }
}
