package com.selradex.inspections.modernizer.actions

import com.selradex.i18n.GoBundle
import com.selradex.statistics.GoSyntaxUpdateUsageCollector
import com.intellij.codeInspection.ui.InspectionResultsView
import com.intellij.codeInspection.ui.InspectionTreeNode
import com.intellij.codeInspection.ui.SuppressableInspectionTreeNode
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.util.ui.JBUI
import java.util.Collections
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel

class GoExcludeSyntaxUpdateAction : AnAction(), CustomComponentAction {
    private val excludeAction: AnAction
    private val includeAction: AnAction

    init {
        val manager = ActionManager.getInstance()
        // These platform actions are looked up once and reused; the toggle delegates to them
        // instead of changing exclusion itself.
        excludeAction = manager.getAction("UsageView.Exclude")
        includeAction = manager.getAction("UsageView.Include")
    }

    override fun actionPerformed(e: AnActionEvent) {
        val view = e.getData(InspectionResultsView.DATA_KEY) ?: return

        // Decide which action to invoke based on current selection state.
        val notExclude = isSelectedNodeExcluded(view)
        // Only the lead selection decides the direction, so a mixed selection is toggled as a
        // whole according to that one node.
        val platformAction = if (notExclude) {
            includeAction
        } else {
            excludeAction
        }

        if (notExclude) {
            GoSyntaxUpdateUsageCollector.logIncludeClicked()
        } else {
            GoSyntaxUpdateUsageCollector.logExcludeClicked()
        }

        // The environment of the action must match the tree, not the button,
        // so that the platform action receives the InspectionTree in its DataContext.
        val treeDataContext = DataManager.getInstance().getDataContext(view.tree)
        // The event is rebuilt from the tree's data context so the platform action sees the
        // selected tree nodes rather than the button's context.
        val treeEvent = AnActionEvent.createEvent(
            platformAction, treeDataContext, e.presentation, e.place,
            ActionUiKind.TOOLBAR, e.inputEvent
        )
        platformAction.actionPerformed(treeEvent)
    }

    /**
     * The update reads the Swing tree selection, which has to happen on the EDT.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
    }

    override fun update(e: AnActionEvent) {
        val view = e.getData(InspectionResultsView.DATA_KEY)
        val selectedPaths = view?.tree?.selectionPaths
        if (view == null || selectedPaths.isNullOrEmpty()) {
            e.presentation.setEnabledAndVisible(false)
            return
        }
        val selectedNodes = selectedPaths
                .mapNotNull { it.lastPathComponent as? InspectionTreeNode }

        // Nodes whose path ends in something other than an InspectionTreeNode are dropped, so the
        // button hides when nothing usable is selected or every selected node is resolved.
        if (selectedNodes.isEmpty() || selectedNodes.all { isNodeResolved(it) }) {
            e.presentation.setEnabledAndVisible(false)
            return
        }

        // If at least one of selected nodes is not resolved, then render the button and make it enabled.
        e.presentation.setEnabledAndVisible(true)

        // Set the correspondent text depending on the exclusion state of the selected node.
        if (isSelectedNodeExcluded(view)) {
            e.presentation.setText(GoBundle.message("go.syntax.update.tool.window.include"))
        } else {
            e.presentation.setText(GoBundle.message("go.syntax.update.tool.window.exclude"))
        }
    }

    /**
     * Returns whether the node at the lead selection path is excluded.
     */
    private fun isSelectedNodeExcluded(view: InspectionResultsView): Boolean {
        val path = view.tree.selectionPath ?: return false
        return (path.lastPathComponent as? InspectionTreeNode)?.isExcluded ?: false
    }

    /**
     * The node is considered as resolved when a quick fix was applied to it from the view,
     * or when it has children and all of them are resolved.
     */
    private fun isNodeResolved(node: InspectionTreeNode): Boolean {
        // A quick fix applied from the view resolves the node at once, without looking at its
        // children.
        if (node is SuppressableInspectionTreeNode && node.isQuickFixAppliedFromView) return true
        val children = Collections.list(node.children())
        // A leaf with no applied fix is unresolved, so an empty group never counts as resolved.
        return if (children.isEmpty())
            false
        else
            children.all { isNodeResolved(it as InspectionTreeNode) }
    }

    override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
        val button = JButton(presentation.text).apply {
            addActionListener {
                val dataContext = ActionToolbar.getDataContextFor(this)
                // The button builds its own event from the toolbar data context, because a plain
                // Swing click does not go through the action system.
                val e = AnActionEvent.createEvent(this@GoExcludeSyntaxUpdateAction, dataContext, null, place, ActionUiKind.TOOLBAR, null)
                this@GoExcludeSyntaxUpdateAction.actionPerformed(e)
            }
        }
        return JPanel().apply {
            layout = BoxLayout(this, BoxLayout.LINE_AXIS)
            border = JBUI.Borders.empty(7, 0, 8, 0)
            add(button)
        }
    }

    override fun updateCustomComponent(component: JComponent, presentation: Presentation) {
        // The custom component is a JPanel holding the button.
        val button = component.components.filterIsInstance<JButton>().firstOrNull() ?: return
        button.text = presentation.text
    }
}
