package com.intellij.go.performance

import com.intellij.openapi.components.Service
import kotlinx.coroutines.CoroutineScope

/** Project-level scope for the work that adds the "Go Optimization" tool window to the layout. */
@Service(Service.Level.PROJECT)
class GoOptimizationToolWindowLayoutScope(val coroutineScope: CoroutineScope)
