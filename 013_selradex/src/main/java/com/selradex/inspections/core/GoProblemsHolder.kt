/*
 * Adapts a ProblemsHolder to GoInspectionMessageWithI18n messages: each registerProblem turns the
 * message into its bundle text at report time and passes the element and fixes through. isOnTheFly
 * and file read straight from the wrapped holder.
 */
package com.selradex.inspections.core

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * The problems holder Go inspections report to: takes [GoInspectionMessageWithI18n] messages.
 */
class GoProblemsHolder(val holder: ProblemsHolder) {
  /**
   * True when inspecting in the editor rather than in a batch run.
   */
  val isOnTheFly: Boolean
    get() = holder.isOnTheFly

  val file: PsiFile
    get() = holder.file

  fun registerProblem(element: PsiElement, message: GoInspectionMessageWithI18n, vararg fixes: LocalQuickFix) {
    holder.registerProblem(element, message.text, *fixes)
  }

  /**
   * This overload sets the highlight type; the other leaves the platform default.
   */
  fun registerProblem(element: PsiElement,
                      message: GoInspectionMessageWithI18n,
                      highlightType: ProblemHighlightType,
                      vararg fixes: LocalQuickFix) {
    holder.registerProblem(element, message.text, highlightType, *fixes)
  }
}
