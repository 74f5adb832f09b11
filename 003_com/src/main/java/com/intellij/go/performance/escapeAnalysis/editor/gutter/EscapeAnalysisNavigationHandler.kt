/*
 * Handles clicks on an escape analysis gutter icon that stands for a list of allocations. Every
 * click is first recorded with the usage collector as a gutter navigation. A single allocation is
 * opened directly; otherwise a popup chooser lists the allocations by their short compiler
 * messages. Opening an allocation moves the editor to its line and column through
 * GoEscapeAnalysisNavigator, then passes its detail to the navigator's detail navigation.
 */
package com.intellij.go.performance.escapeAnalysis.editor.gutter

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler
import com.intellij.codeWithMe.ClientId
import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisState
import com.intellij.go.performance.escapeAnalysis.editor.GoEscapeAnalysisNavigator
import com.intellij.go.performance.escapeAnalysis.editor.extractCompilerMessage
import com.intellij.go.performance.escapeAnalysis.statistics.GoEscapeAnalysisUsageCollector
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.psi.PsiElement
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.ui.JBUI
import java.awt.Component
import java.awt.event.MouseEvent
import javax.swing.DefaultListCellRenderer
import javax.swing.JList

internal class EscapeAnalysisNavigationHandler(
    private val allocations: List<GoEscapeAnalysisState.Allocation>,
) : GutterIconNavigationHandler<PsiElement> {
    override fun navigate(e: MouseEvent, elt: PsiElement) {
        val project = elt.project

        GoEscapeAnalysisUsageCollector.triggerNavigationToTree(project, GoEscapeAnalysisUsageCollector.NavigationSource.FROM_GUTTER)

        if (allocations.size == 1) {
            navigateToAllocation(project, allocations.first(), elt)
        }
        else {
            // Short compiler messages as labels for a compact popup
            val labels = allocations.map { alloc ->
                extractCompilerMessage(alloc.detail)
            }

            // The chooser holds indices rather than allocations, so the renderer and the callback
            // use the same index: picking item 2 shows labels[2] and opens allocations[2].
            JBPopupFactory.getInstance()
                .createPopupChooserBuilder(allocations.indices.toList())
                .setTitle(GoPerformanceBundle.message("go.escape.analysis.gutter.popup.title"))
                .setRenderer(object : DefaultListCellRenderer() {
                    override fun getListCellRendererComponent(
                        list: JList<*>, value: Any?, index: Int, isSelected: Boolean, cellHasFocus: Boolean
                    ): Component {
                        // The index is swapped for its precomputed label before the default
                        // renderer draws it.
                        val comp = super.getListCellRendererComponent(list, labels[value as Int], index, isSelected, cellHasFocus)
                        // The renderer is itself the returned component, so the padding applies to
                        // each row.
                        border = JBUI.Borders.empty(4, 8)
                        return comp
                    }
                })
                .setItemChosenCallback { chosen ->
                    val alloc = allocations[chosen]
                    navigateToAllocation(project, alloc, elt)
                }
                .createPopup()
                .show(RelativePoint(e))
        }
    }

    private fun navigateToAllocation(project: com.intellij.openapi.project.Project, allocation: GoEscapeAnalysisState.Allocation, elt: PsiElement) {
        // The navigator is looked up as an application service, and a missing service fails loudly
        // with classloader and client details.
        val navigator = ApplicationManager.getApplication().getService(GoEscapeAnalysisNavigator::class.java)
            ?: throw RuntimeException("Cannot find service ${GoEscapeAnalysisNavigator::class.java.name} (classloader=${GoEscapeAnalysisNavigator::class.java.classLoader}, client=${ClientId.currentOrNull})")

        // The file path comes from the clicked element's file. Without a virtual file, the editor
        // jump is skipped, but the detail navigation below still runs.
        val filePath = elt.containingFile?.virtualFile?.path
        if (filePath != null) {
            navigator.navigateToLocation(project, filePath, allocation.line, allocation.column)
        }
        navigator.navigateToDetail(project, allocation.detail)
    }
}
