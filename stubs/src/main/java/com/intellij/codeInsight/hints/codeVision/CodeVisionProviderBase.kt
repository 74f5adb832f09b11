// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.hints.codeVision

import com.intellij.codeInsight.codeVision.CodeVisionAnchorKind
import com.intellij.codeInsight.codeVision.CodeVisionEntry
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import java.awt.event.MouseEvent

/** A lens provider that puts a text hint above each element of a file it accepts. */
abstract class CodeVisionProviderBase : DaemonBoundCodeVisionProvider {
  /** The text of a lens and the count it shows. */
  class CodeVisionInfo(val text: String, val count: Int? = null, val countIsExact: Boolean = true)

  /** A lens with the hint text of [element]. */
  class TextEntry(providerId: String, text: String, val element: PsiElement) : CodeVisionEntry(providerId, null, text)

  abstract fun acceptsFile(file: PsiFile): Boolean
  abstract fun acceptsElement(element: PsiElement): Boolean
  abstract fun getHint(element: PsiElement, file: PsiFile): String?
  abstract fun handleClick(editor: Editor, element: PsiElement, event: MouseEvent?)
  open fun getVisionInfo(element: PsiElement, file: PsiFile): CodeVisionInfo? = getHint(element, file)?.let { CodeVisionInfo(it) }
  open fun logClickToFUS(element: PsiElement, hint: String) {}

  override val defaultAnchor: CodeVisionAnchorKind get() = CodeVisionAnchorKind.Default

  override fun computeForEditor(editor: Editor, file: PsiFile): List<Pair<TextRange, CodeVisionEntry>> {
    if (!acceptsFile(file)) return emptyList()
    val result = mutableListOf<Pair<TextRange, CodeVisionEntry>>()
    fun visit(e: PsiElement) {
      if (acceptsElement(e)) getVisionInfo(e, file)?.let { result += e.textRange to TextEntry(id, it.text, e) }
      var c = e.firstChild
      while (c != null) { visit(c); c = c.nextSibling }
    }
    visit(file)
    return result
  }
}

/** Shows how many implementations an element has. */
abstract class InheritorsCodeVisionProvider : CodeVisionProviderBase() {
  override val name: String get() = "Implementations"
}

/** Shows how many usages an element has; a click opens them (the stand-in host has no usage view to open). */
abstract class ReferencesCodeVisionProvider : CodeVisionProviderBase() {
  override val name: String get() = "Usages"

  override fun handleClick(editor: Editor, element: PsiElement, event: MouseEvent?) {}
}
