/*
 * Renders each results tree row by choosing an icon and text from the node's data type. Container
 * rows (directories, files, types and functions) get a grey summary of category counts from the
 * tree builder. Category rows get their child count, and detail rows are prefixed with their line
 * number.
 */
package com.intellij.go.performance.escapeAnalysis.toolwindow.results

import com.intellij.go.performance.escapeAnalysis.CategoryNodeData
import com.intellij.go.performance.escapeAnalysis.DetailNodeData
import com.intellij.go.performance.escapeAnalysis.DirectoryNodeData
import com.intellij.go.performance.escapeAnalysis.EscapeFileNodeData
import com.intellij.go.performance.escapeAnalysis.FunctionNodeData
import com.intellij.go.performance.escapeAnalysis.TypeNodeData
import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventPresentation
import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventType
import com.intellij.icons.AllIcons
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.ui.ColoredTreeCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.Icon
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode

private const val TREE_RENDERER_ACCESSIBLE_NAME = "GoEscapeAnalysisTreeRenderer"

/**
 * The tree builder is used here only to count categories and format the summary text.
 */
class GoEscapeAnalysisTreeRenderer(private val treeBuilder: GoEscapeAnalysisTreeBuilder) : ColoredTreeCellRenderer() {
    init {
        accessibleContext?.accessibleName = TREE_RENDERER_ACCESSIBLE_NAME
    }

    override fun customizeCellRenderer(
        tree: JTree,
        value: Any?,
        selected: Boolean,
        expanded: Boolean,
        leaf: Boolean,
        row: Int,
        hasFocus: Boolean,
    ) {
        // Rows whose value is not a DefaultMutableTreeNode, or whose user object is null, render
        // with no text or icon.
        val node = value as? DefaultMutableTreeNode ?: return
        val userObject = node.userObject ?: return

        when (userObject) {
            is DirectoryNodeData -> {
                icon = AllIcons.Nodes.Package
                // A directory with an empty package name is shown by its path instead.
                append(userObject.packageName.ifEmpty { userObject.path })
                appendCategorySummary(node)
            }
            is EscapeFileNodeData -> {
                // The icon is looked up by file name, so a ".go" file gets the icon of whatever
                // file type is registered for that extension.
                icon = FileTypeManager.getInstance().getFileTypeByFileName(userObject.fileName).icon
                append(userObject.fileName)
                appendCategorySummary(node)
            }
            is TypeNodeData -> {
                icon = AllIcons.Nodes.Class
                append(userObject.name)
                appendCategorySummary(node)
            }
            is FunctionNodeData -> {
                val parentData = (node.parent as? DefaultMutableTreeNode)?.userObject
                // A function whose parent row is a type is shown with the method icon; otherwise
                // it gets the function icon.
                icon = if (parentData is TypeNodeData) AllIcons.Nodes.Method else AllIcons.Nodes.Function
                append(userObject.name)
                appendCategorySummary(node)
            }
            is CategoryNodeData -> {
                icon = categoryIcon(userObject.category)
                append(userObject.category)
                // Only direct children are counted; for example, a category with 3 detail rows
                // shows "  3", and an empty category shows no number.
                val count = node.childCount
                if (count > 0) {
                    append("  $count", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                }
            }
            is DetailNodeData -> {
                val parentData = (node.parent as? DefaultMutableTreeNode)?.userObject
                append("${userObject.line} ", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                // Under a category row the category is already shown by the parent, so the detail
                // shows only its name, without an icon. Elsewhere it gets the category icon and
                // the full message.
                if (parentData is CategoryNodeData) {
                    append(userObject.name)
                } else {
                    icon = categoryIcon(userObject.category)
                    append(userObject.message)
                }
            }
        }
    }

    private fun appendCategorySummary(treeNode: DefaultMutableTreeNode) {
        // The counts are computed again every time the cell is painted.
        val counts = treeBuilder.countCategories(treeNode)
        val summary = treeBuilder.formatCategorySummary(counts)
        if (summary.isNotEmpty()) {
            append("  $summary", SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
    }
}

/**
 * Finds the event type whose categoryName matches and uses its coloured icon; an unknown name
 * falls back to the "Other" icon.
 */
fun categoryIcon(category: String): Icon =
    GoEscapeAnalysisEventType.entries
        .firstOrNull { it.categoryName == category }
        ?.presentation
        ?.colorizedIcon()
        ?: GoEscapeAnalysisEventPresentation.Other.colorizedIcon()
