/*
 * Presentation helpers that give a problem descriptor's text range and a placeholder panel with a
 * centred no-preview label.
 */
package com.selradex.inspections.modernizer

import com.selradex.i18n.GoBundle
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemDescriptorBase
import com.intellij.openapi.util.TextRange
import java.awt.GridBagLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * Prefers the descriptor's own range and falls back to its element's range; returns null when
 * neither is available.
 */
internal fun ProblemDescriptor.problemTextRange(): TextRange? =
  (this as? ProblemDescriptorBase)?.textRange ?: psiElement?.textRange

private fun noPreview(): JComponent   {
  return JPanel(GridBagLayout()).apply {
    this.add(JLabel(GoBundle.message("go.syntax.update.tool.window.no.preview.text")))
  }
}
