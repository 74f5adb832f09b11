/*
 * Contract for syntax-update inspections: a per-element suppression check and a fix-all action for
 * a whole Go file.
 */
package com.selradex.inspections.modernizer

import com.selradex.psi.GoFile
import com.intellij.modcommand.ModCommandAction
import com.intellij.psi.PsiElement

interface GoSyntaxUpdateInspection {
  fun isSuppressedFor(element: PsiElement): Boolean
  fun createFixAllAction(file: GoFile): ModCommandAction
}
