/*
 * A quick fix that hands a Go declaration to the IDE's registered rename action instead of
 * renaming it here, so the user enters the new name through the usual rename flow.
 */
package com.selradex.quickfix

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.selradex.i18n.GoBundle
import com.selradex.psi.GoNamedElement

/**
 * Starts the IDE's rename refactoring on a Go declaration, which asks for the new name.
 */
class GoRenameQuickFix(element: GoNamedElement) : LocalQuickFixAndIntentionActionOnPsiElement(element) {
  override fun getFamilyName(): String = GoBundle.message("go.fix.rename.name")

  /**
   * Falls back to an empty name when the start element is not a named element or has no name.
   */
  override fun getText(): String = GoBundle.message("go.fix.rename.text", (startElement as? GoNamedElement)?.name.orEmpty())

  override fun invoke(project: Project, psiFile: PsiFile, editor: Editor?, startElement: PsiElement, endElement: PsiElement) {
    // If no action is registered under the ID, the fix does nothing.
    val action = ActionManager.getInstance().getAction(RENAME_ACTION_ID) ?: return
    val context = SimpleDataContext.builder()
      .add(CommonDataKeys.PROJECT, project)
      .add(CommonDataKeys.PSI_ELEMENT, startElement)
      .build()
    // The event's data context carries only the project and the element. A cloned presentation is
    // passed so that the action's shared template presentation is not changed.
    action.actionPerformed(AnActionEvent(context, action.templatePresentation.clone(), "GoRenameQuickFix", null))
  }

  companion object {
    const val RENAME_ACTION_ID = "RenameElement"
  }
}
