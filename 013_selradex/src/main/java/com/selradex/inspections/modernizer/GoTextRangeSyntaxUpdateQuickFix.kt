/*
 * Base for syntax-update fixes that act on a whole file. Both the intention entry and the
 * inspection quick-fix entry resolve a file and pass it into one abstract invoke, which runs
 * inside a write action.
 */
package com.selradex.inspections.modernizer

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

abstract class GoTextRangeSyntaxUpdateQuickFix : IntentionAction, LocalQuickFix, GoSyntaxUpdateQuickFix {
  override fun getName(): String {
    return text
  }

  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
    return file != null
  }

  /**
   * Final, so subclasses cannot bypass the null-file guard; a null file makes this a no-op.
   */
  final override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
    file ?: return
    invoke(project, file, editor)
  }

  final override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    // Applied as a quick fix there is no editor, so subclasses receive null here.
    val file = descriptor.psiElement.containingFile ?: return
    invoke(project, file, null)
  }

  protected abstract fun invoke(project: Project, file: PsiFile, editor: Editor?)
  override fun startInWriteAction(): Boolean {
    return true
  }
}
