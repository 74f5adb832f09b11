/*
 * Stacks one comparison card per result vertically, each drawn in its own display mode.
 */
package com.intellij.go.performance.structOptimization.ui

import com.intellij.go.performance.structOptimization.model.StructAnalysisResult
import javax.swing.BoxLayout
import javax.swing.JPanel

internal class StructComparisonPanel(items: List<Pair<StructAnalysisResult, DisplayMode>>) : JPanel() {

  /**
   * Applies the same mode to every result.
   */
  constructor(results: List<StructAnalysisResult>, mode: DisplayMode) : this(results.map { it to mode })

  init {
    layout = BoxLayout(this, BoxLayout.Y_AXIS)

    for ((result, mode) in items) {
      add(StructComparisonBlock(result, mode))
    }
  }
}
