/*
 * Builds one card for a struct analysis result: a clickable breadcrumb naming the file and struct
 * sits on top, and one or two layout panels below show the struct before and/or after
 * optimization, as the display mode selects. Clicking the breadcrumb finds the struct off the UI
 * thread, then navigates to it on the UI thread.
 */
package com.intellij.go.performance.structOptimization.ui

import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.go.performance.structOptimization.model.StructAnalysisResult
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.runReadActionBlocking
import com.intellij.psi.PsiElement
import com.intellij.util.PathUtil
import com.intellij.util.PsiNavigateUtil
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.GridLayout
import javax.swing.JComponent
import javax.swing.JPanel

internal class StructComparisonBlock(result: StructAnalysisResult, mode: DisplayMode = DisplayMode.BOTH) : JPanel(BorderLayout()) {

  init {
    border = JBUI.Borders.empty(8)

    val fileName = PathUtil.getFileName(result.filePath)
    val breadcrumbText = GoPerformanceBundle.message("go.struct.optimization.results.breadcrumb", fileName, result.structName)
    // Captured in a local so the click lambda keeps only the pointer and resolves it anew on each
    // click.
    val structPointer = result.structPointer
    add(
      WaveBreadcrumbSeparator(breadcrumbText) {
        // Runs as a non-blocking read action on the app executor; a null target skips navigation.
        ReadAction.nonBlocking<PsiElement?> {
            resolveStructNavigationTarget(structPointer)
        }
          .finishOnUiThread(ModalityState.defaultModalityState()) { target ->
              if (target != null) runReadActionBlocking { PsiNavigateUtil.navigate(target) }
          }
          .submit(AppExecutorUtil.getAppExecutorService())
      },
      BorderLayout.NORTH,
    )

    // The BEFORE_ONLY header reports total size and padding bytes, while AFTER_ONLY and BOTH
    // headers give only total size.
    val center: JComponent = when (mode) {
      DisplayMode.BEFORE_ONLY -> StructLayoutBlockPanel().apply {
        isAfterPanel = false
        header = GoPerformanceBundle.message("go.struct.optimization.results.not.optimal", result.before.totalSize, result.before.paddingBytes)
        layoutInfo = result.before
      }

      DisplayMode.AFTER_ONLY -> StructLayoutBlockPanel().apply {
        isAfterPanel = true
        header = GoPerformanceBundle.message("go.struct.optimization.results.optimal", result.after.totalSize)
        layoutInfo = result.after
      }

      // One row, two columns with a 4px horizontal gap: before on the left, after on the right.
      DisplayMode.BOTH -> JPanel(GridLayout(1, 2, 4, 0)).apply {
        add(StructLayoutBlockPanel().apply {
          isAfterPanel = false
          header = GoPerformanceBundle.message("go.struct.optimization.results.before", result.before.totalSize)
          layoutInfo = result.before
        })
        add(StructLayoutBlockPanel().apply {
          isAfterPanel = true
          header = GoPerformanceBundle.message("go.struct.optimization.results.after", result.after.totalSize)
          layoutInfo = result.after
        })
      }
    }
    add(center, BorderLayout.CENTER)
  }
}
