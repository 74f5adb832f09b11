package com.intellij.go.performance

import org.jetbrains.annotations.Nls
import javax.swing.Icon
import javax.swing.JComponent

/**
 * One entry of the tool list in the "Go Optimization" tool window: its name (also the key of its card), icon,
 * panel and the section reported when it is shown.
 */
data class PerformanceTool(
  @Nls val name: String,
  val icon: Icon,
  val component: JComponent,
  val section: GoPerformanceToolSection,
)
