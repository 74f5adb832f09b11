package com.intellij.go.performance.escapeAnalysis.editor

import com.intellij.ui.JBColor

/** Theme-aware border color. */
internal val BORDER_COLOR: JBColor = JBColor.namedColor("Borders.color", JBColor.border())

/** Theme-aware button foreground color. */
internal val BUTTON_FG_COLOR: JBColor = JBColor.namedColor("Label.foreground", JBColor.foreground())
