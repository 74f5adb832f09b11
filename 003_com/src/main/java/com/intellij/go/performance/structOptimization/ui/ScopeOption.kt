package com.intellij.go.performance.structOptimization.ui

/**
 * Scope selector options for the struct analysis.
 */
internal enum class ScopeOption { WHOLE_PROJECT, UNCOMMITTED, CURRENT_FILE, CUSTOM }
