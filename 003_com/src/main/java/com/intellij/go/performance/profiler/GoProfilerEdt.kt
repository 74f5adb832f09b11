package com.intellij.go.performance.profiler

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState

/** Runs [task] on the UI thread in [modality]. */
internal fun runOnEdt(task: () -> Unit, modality: ModalityState) {
  ApplicationManager.getApplication().invokeLater({ task() }, modality)
}
