// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.hints

import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.lang.Language
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import javax.swing.JComponent

/** Takes the inlays a collector places. */
interface InlayHintsSink {
  fun addInlineElement(offset: Int, relatesToPrecedingText: Boolean, presentation: InlayPresentation, placeAtTheEndOfLine: Boolean)
}

/** Called for each element of a file (parents first); false stops the walk. */
interface InlayHintsCollector {
  fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean
}

fun interface ChangeListener {
  fun settingsChanged()
}

/** The settings panel of a provider. */
interface ImmediateConfigurable {
  fun createComponent(listener: ChangeListener): JComponent
}

/** Places inlays in the editors of the languages it supports (registered as `codeInsight.inlayProvider`). */
interface InlayHintsProvider<T : Any> {
  val key: SettingsKey<T>
  val name: String
  val previewText: String?
  val isVisibleInSettings: Boolean get() = true

  fun isLanguageSupported(language: Language): Boolean = true
  fun createSettings(): T
  fun getCollectorFor(file: PsiFile, editor: Editor, settings: T, sink: InlayHintsSink): InlayHintsCollector?
  fun createConfigurable(settings: T): ImmediateConfigurable
}

/** Walks the file's elements (parents first) through the collector, as the inlay pass does. */
fun InlayHintsCollector.collectAll(file: PsiFile, editor: Editor, sink: InlayHintsSink) {
  fun visit(element: PsiElement): Boolean {
    if (!collect(element, editor, sink)) return false
    return element.children.all(::visit)
  }
  visit(file)
}
