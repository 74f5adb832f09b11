package com.intellij.go.performance.structOptimization.ui

import com.intellij.go.performance.GoPerformanceBundle
import java.awt.GridBagLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/** Creates a placeholder component for the empty preview area. */
internal fun noPreview(): JComponent {
  // GridBagLayout with one default-constrained child centres the label in the panel.
  return JPanel(GridBagLayout()).apply {
    add(JLabel(GoPerformanceBundle.message("go.struct.optimization.results.empty")))
  }
}
