/*
 * An intention and quick fix that moves a directive comment to just before the package clause of a
 * Go file and puts a new-line element between the two. It does nothing when the file is not a Go
 * file or has no package clause.
 */
package com.selradex.quickfix

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.selradex.i18n.GoBundle
import com.selradex.psi.GoFile
import com.selradex.psi.impl.GoElementFactory

/**
 * Moves a directive comment ([directive], e.g. "go:build") from after the package clause to right above it.
 */
class GoPlaceBeforePackageQuickFix(element: PsiElement, private val directive: String) :
  LocalQuickFixAndIntentionActionOnPsiElement(element) {
  override fun getFamilyName(): String = GoBundle.message("go.fix.place.before.package", directive)

  override fun getText(): String = familyName

  override fun invoke(project: Project, psiFile: PsiFile, editor: Editor?, startElement: PsiElement, endElement: PsiElement) {
    val file = psiFile as? GoFile ?: return
    val pkg = file.getPackage() ?: return
    // The copy is taken before the delete, while the original is still valid.
    val moved = startElement.copy()
    startElement.delete()
    val parent = pkg.parent
    // Adding after the package clause's previous sibling places the copy directly before the
    // clause.
    val placed = parent.addAfter(moved, pkg.prevSibling)
    parent.addAfter(GoElementFactory.createNewLine(project, 2), placed)
  }
}
