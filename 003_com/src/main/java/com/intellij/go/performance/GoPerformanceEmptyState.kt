/*
 * Holds the localized title and description for an empty performance view, plus optional import,
 * recents and history callbacks that default to null.
 */
package com.intellij.go.performance

import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import org.jetbrains.annotations.Nls
import javax.swing.JComponent

class GoPerformanceEmptyState(
  @Nls val title: String,
  @Nls val description: String,
  val onImport: (() -> Unit)? = null,
  val recentsProvider: (() -> JComponent)? = null,
  val hasHistoryProvider: (() -> AtomicBooleanProperty)? = null,
)
