/*
 * Builds the Swing tree that shows escape analysis results, backed by a DefaultTreeModel that
 * starts from the given root. Rows holding DetailNodeData show their original text as a tooltip
 * and publish navigation targets for the current selection. The caller decides how each detail
 * maps to a Navigatable, so double-click and Enter can jump to source.
 */
package com.intellij.go.performance.escapeAnalysis.toolwindow.results

import com.intellij.go.performance.escapeAnalysis.DetailNodeData
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.pom.Navigatable
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.EditSourceOnDoubleClickHandler
import com.intellij.util.EditSourceOnEnterKeyHandler
import java.awt.event.MouseEvent
import javax.accessibility.AccessibleContext
import javax.swing.ToolTipManager
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

private const val RESULTS_TREE_ACCESSIBLE_NAME = "GoEscapeAnalysisResultsTree"

/**
 * The root is hidden (isRootVisible is false), so its children appear as the top-level rows. A
 * detail for which navigatableForDetail returns null is left out of the navigation data.
 */
fun createResultsTree(initialRoot: DefaultMutableTreeNode, navigatableForDetail: (DetailNodeData) -> Navigatable?): Tree {
    val model = DefaultTreeModel(initialRoot)
    val tree = object : Tree(model), UiDataProvider {
        override fun getToolTipText(event: MouseEvent): String? {
            // A tooltip appears only over a row whose node holds DetailNodeData; empty space or
            // any other row returns null, so no tooltip is shown.
            val path = getPathForLocation(event.x, event.y) ?: return null
            val node = path.lastPathComponent as? DefaultMutableTreeNode ?: return null
            val data = node.userObject as? DetailNodeData ?: return null
            return data.originalText
        }

        override fun getAccessibleContext(): AccessibleContext? {
            return super.getAccessibleContext()?.also {
                it.accessibleName = RESULTS_TREE_ACCESSIBLE_NAME
            }
        }

        // Publishes navigation data built from the selection and ignores rows that are not
        // details. For example, selecting three detail rows where one maps to null yields an array
        // of two, and the first of those is also set as the single NAVIGATABLE. If nothing maps,
        // nothing is published.
        override fun uiDataSnapshot(sink: DataSink) {
            val paths = selectionPaths ?: return
            val details = paths.mapNotNull { path ->
                val node = path.lastPathComponent as? DefaultMutableTreeNode ?: return@mapNotNull null
                node.userObject as? DetailNodeData
            }
            val navigatables = details.mapNotNull(navigatableForDetail).toTypedArray()
            if (navigatables.isEmpty()) return
            sink[CommonDataKeys.NAVIGATABLE] = navigatables.first()
            sink[CommonDataKeys.NAVIGATABLE_ARRAY] = navigatables
        }
    }.apply {
        // Without this registration Swing never calls getToolTipText on this tree.
        ToolTipManager.sharedInstance().registerComponent(this)
        isRootVisible = false
        showsRootHandles = true
        // Both handlers act on the selected rows, and uiDataSnapshot above supplies the navigation
        // data they use.
        EditSourceOnDoubleClickHandler.install(this)
        EditSourceOnEnterKeyHandler.install(this)
    }
    return tree
}
