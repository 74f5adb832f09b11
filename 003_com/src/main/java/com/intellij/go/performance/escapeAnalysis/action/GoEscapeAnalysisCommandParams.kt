/*
 * Holds the settings for one escape analysis command, which the action builds and passes to the
 * service together with the runner.
 */
package com.intellij.go.performance.escapeAnalysis.action

import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventType
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

/**
 * Defaults: build target ".", no extra environment, executable go, not a rerun, no categories; the
 * action sets only the directory, executable and categories.
 */
data class GoEscapeAnalysisCommandParams(
    val project: Project,
    val module: Module,
    val packageDirPath: String,
    val packageDirName: String,
    val buildTarget: String = ".",
    val envVars: Map<String, String> = emptyMap(),
    val goExecutablePath: String = "go",
    val isRerun: Boolean = false,
    val enabledCategories: List<GoEscapeAnalysisEventType> = emptyList(),
)
