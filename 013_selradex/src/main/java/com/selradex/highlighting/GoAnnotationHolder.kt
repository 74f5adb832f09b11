/*
 * Wraps the platform annotation holder so the Go checkers can pass GoInspectionMessageWithI18n
 * messages; each method turns the message into its bundle text when called and starts an
 * annotation of fixed severity over a range or an element. The returned builder shows nothing
 * until the caller finishes it with create().
 */
package com.selradex.highlighting

import com.intellij.lang.annotation.AnnotationBuilder
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.selradex.inspections.core.GoInspectionMessageWithI18n

/**
 * The annotation holder of the Go error checkers, for one file.
 */
class GoAnnotationHolder(private val holder: AnnotationHolder, val file: PsiFile) {
  /**
   * Takes an explicit range, for a problem on part of an element or spanning several.
   */
  fun newErrorAnnotation(range: TextRange, message: GoInspectionMessageWithI18n): AnnotationBuilder =
    holder.newAnnotation(HighlightSeverity.ERROR, message.text).range(range)

  fun newErrorAnnotation(element: PsiElement, message: GoInspectionMessageWithI18n): AnnotationBuilder =
    holder.newAnnotation(HighlightSeverity.ERROR, message.text).range(element)

  /**
   * Warnings follow the same pattern as errors; only the severity differs.
   */
  fun newWarningAnnotation(range: TextRange, message: GoInspectionMessageWithI18n): AnnotationBuilder =
    holder.newAnnotation(HighlightSeverity.WARNING, message.text).range(range)

  fun newWarningAnnotation(element: PsiElement, message: GoInspectionMessageWithI18n): AnnotationBuilder =
    holder.newAnnotation(HighlightSeverity.WARNING, message.text).range(element)
}
