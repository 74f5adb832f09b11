/*
 * Appends a two-row header to a Kotlin UI DSL panel: a bold 16-point title and a muted subtitle,
 * with no vertical gaps except 24 units under the subtitle, which separate it from the content
 * that follows.
 */
package com.intellij.go.performance.structOptimization.ui

import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.dsl.builder.HyperlinkEventAction
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.gridLayout.UnscaledGapsY
import com.intellij.util.ui.JBUI

internal fun Panel.zeroStateHeader(
  @NlsContexts.Label title: String,
  @NlsContexts.Label subtitle: String,
  subtitleAction: HyperlinkEventAction? = null,
) {
  row {
    @Suppress("DialogTitleCapitalization") val titleCell = label(title)
    titleCell.applyToComponent {
      font = JBUI.Fonts.label(16f).asBold()
    }
  }.customize(UnscaledGapsY(top = 0, bottom = 0))

  row {
    // The subtitle handles hyperlink events only when an action is given; otherwise it is plain
    // text.
    val subtitleCell = if (subtitleAction != null) {
      text(subtitle, action = subtitleAction)
    }
    else {
      text(subtitle)
    }
    subtitleCell.applyToComponent {
      foreground = JBUI.CurrentTheme.ContextHelp.FOREGROUND
      border = JBUI.Borders.empty()
      margin = JBUI.emptyInsets()
    }
  }.customize(UnscaledGapsY(top = 0, bottom = 24))
}
