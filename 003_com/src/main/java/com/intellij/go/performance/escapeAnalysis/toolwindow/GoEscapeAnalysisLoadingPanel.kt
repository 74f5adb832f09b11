package com.intellij.go.performance.escapeAnalysis.toolwindow

import com.intellij.go.performance.GoPerformanceBundle
import java.awt.GridBagLayout
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JProgressBar

/** Title of an escape analysis tab for the package directory [packageDirName]. */
fun escapeAnalysisTabName(packageDirName: String): String =
  GoPerformanceBundle.message("go.escape.analysis.tab.name", packageDirName)

/**
 * Shown in the tab while escape analysis runs in [packageDirPath]; the cancel button calls [onCancel].
 */
internal class GoEscapeAnalysisLoadingPanel(packageDirPath: String, onCancel: () -> Unit) : JPanel(GridBagLayout()) {
  init {
    add(JPanel().apply {
      layout = BoxLayout(this, BoxLayout.Y_AXIS)
      add(JLabel(GoPerformanceBundle.message("go.escape.analysis.loading.text", packageDirPath)))
      add(JProgressBar().apply { isIndeterminate = true })
      add(JButton(GoPerformanceBundle.message("go.escape.analysis.loading.cancel")).apply { addActionListener { onCancel() } })
    })
  }
}
