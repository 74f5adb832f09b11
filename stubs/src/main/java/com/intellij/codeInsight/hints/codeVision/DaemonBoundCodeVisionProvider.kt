// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.hints.codeVision

import com.intellij.codeInsight.codeVision.CodeVisionAnchorKind
import com.intellij.codeInsight.codeVision.CodeVisionEntry
import com.intellij.codeInsight.codeVision.CodeVisionRelativeOrdering
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

/** A code vision provider computed with the file's highlighting pass. */
interface DaemonBoundCodeVisionProvider {
  val id: String
  val groupId: String get() = id
  val name: String
  val relativeOrderings: List<CodeVisionRelativeOrdering>
  val defaultAnchor: CodeVisionAnchorKind

  fun computeForEditor(editor: Editor, file: PsiFile): List<Pair<TextRange, CodeVisionEntry>>

  fun preparePreview(editor: Editor, file: PsiFile) {}
}
