/*
 * A quick fix and intention that deletes a run of sibling elements. A single caller-given string
 * serves as both its family name and its text.
 */
package com.selradex.quickfix

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * Deletes the sibling elements from a start to an end element, both included.
 */
class GoDeleteRangeQuickFix(startElement: PsiElement, endElement: PsiElement, private val name: String) :
  LocalQuickFixAndIntentionActionOnPsiElement(startElement, endElement) {
  override fun getFamilyName(): String = name

  override fun getText(): String = name

  override fun invoke(project: Project, psiFile: PsiFile, editor: Editor?, startElement: PsiElement, endElement: PsiElement) {
    // The siblings are collected before any delete, because deleting first would cut the
    // nextSibling chain. If the end element is never reached, the walk runs to the last sibling.
    val range = generateSequence(startElement) { if (it == endElement) null else it.nextSibling }.toList()
    range.forEach { it.delete() }
  }
}
