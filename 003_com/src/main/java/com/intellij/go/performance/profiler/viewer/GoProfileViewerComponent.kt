package com.intellij.go.performance.profiler.viewer

import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

/** One view of a profile sample (flame graph, call tree, …); it may bring its own toolbar. */
abstract class GoProfileViewerComponent : JPanel(BorderLayout()) {
  /** The toolbar shown above the view, or null for none. */
  open fun createToolbarComponent(): JComponent? = null
}
