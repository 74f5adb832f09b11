package com.selradex.highlighting.errors

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.lang.annotation.AnnotationBuilder
import com.intellij.psi.PsiElement
import com.selradex.highlighting.GoAnnotationHolder
import com.selradex.inspections.core.GoInspectionMessageWithI18n
import com.selradex.psi.GoVisitor

/**
 * Base of the checkers of the Go specification's rules: a visitor that reports errors to [myHolder].
 */
abstract class GoSpecCheckerBase(@JvmField protected val myHolder: GoAnnotationHolder) : GoVisitor() {
  /** Attaches [fix] to the annotation as a quick fix of the problem [message] on [element]. */
  @JvmName("withQuickFixOn")
  protected fun AnnotationBuilder.withQuickFix(fix: LocalQuickFix,
                                               element: PsiElement,
                                               message: GoInspectionMessageWithI18n): AnnotationBuilder =
    withQuickFix(this, fix, element, message)

  companion object {
    @JvmStatic
    fun withQuickFix(annotation: AnnotationBuilder,
                     fix: LocalQuickFix,
                     element: PsiElement,
                     message: GoInspectionMessageWithI18n): AnnotationBuilder {
      val descriptor: ProblemDescriptor = InspectionManager.getInstance(element.project)
        .createProblemDescriptor(element, null, message.text, ProblemHighlightType.GENERIC_ERROR, true, fix)
      return annotation.newLocalQuickFix(fix, descriptor).registerFix()
    }
  }
}
