/*
 * Lets a profiler entry open a Go source line. navigate starts navigateToGoSource in the
 * profiler's coroutine scope and returns without waiting for it, and navigation counts as possible
 * only when a filename is set.
 */
package com.intellij.go.performance.profiler.viewer.common

import com.intellij.go.performance.profiler.main.goProfilerScope
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import kotlinx.coroutines.launch

class GoProfilerNavigatable(
    private val project: Project,
    private val filename: String,
    private val startLine: Int,
) : Navigatable {

    override fun navigate(requestFocus: Boolean) {
        project.goProfilerScope().launch {
            navigateToGoSource(project, filename, startLine.toLong(), requestFocus)
        }
    }

    override fun canNavigate(): Boolean = filename.isNotEmpty()

    override fun canNavigateToSource(): Boolean = canNavigate()
}
