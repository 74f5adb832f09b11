package com.intellij.go.performance.profiler.lineHints

import com.intellij.ui.JBColor
import java.awt.Color

/** The theme's colour [key], or [default] when the theme has none. */
internal fun color(key: String, default: JBColor): Color = JBColor.namedColor(key, default)
