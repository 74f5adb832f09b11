/*
 * Project-level topic that GoEscapeAnalysisSettings.notifyChanged publishes to; the service's
 * subscriber responds by calling refreshAllEditors(false).
 */
@file:JvmName("GoEscapeAnalysisSettingsKt")

package com.intellij.go.performance.escapeAnalysis

import com.intellij.util.messages.Topic

@Topic.ProjectLevel
val SETTINGS_CHANGED_TOPIC: Topic<GoEscapeAnalysisSettingsChangeListener> =
  Topic(GoEscapeAnalysisSettingsChangeListener::class.java, Topic.BroadcastDirection.NONE)
