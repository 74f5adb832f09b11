package com.intellij.go.performance.structOptimization.ui

import com.intellij.codeInspection.ex.GlobalInspectionContextImpl
import com.intellij.codeInspection.ex.InspectionToolWrapper
import com.intellij.codeInspection.ui.InspectionResultsView
import com.intellij.codeInspection.ui.InspectionToolPresentation
import com.intellij.codeInspection.ui.ProblemDescriptionNode
import com.intellij.codeInspection.ui.RefElementNode
import com.intellij.go.performance.structOptimization.statistics.GoStructOptimizationUsageCollector
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyValue
import com.intellij.openapi.wm.ToolWindow
import com.intellij.ui.content.ContentManager
import com.intellij.ui.tree.TreeVisitor
import com.intellij.util.ui.tree.TreeUtil
import java.util.concurrent.ConcurrentHashMap
import javax.swing.tree.TreePath

/**
 * [GlobalInspectionContextImpl] subclass used by the Struct
 * Optimization tab. Activates our tool window when a results view is
 * added, and overrides [getPresentation] so each inspection's results
 * are rendered by [StructLayoutPresentation].
 */
class StructOptimizationContext private constructor(
  project: Project,
  contentManager: NotNullLazyValue<out ContentManager>,
  private val targetToolWindow: ToolWindow,
) : GlobalInspectionContextImpl(project, contentManager) {

  companion object {
    fun create(project: Project, toolWindow: ToolWindow): StructOptimizationContext {
      // Lazy so the tool window's content manager is only fetched when the base context first
      // needs it.
      val contentManager: NotNullLazyValue<ContentManager> = NotNullLazyValue.lazy { toolWindow.contentManager }
      return StructOptimizationContext(project, contentManager, toolWindow)
    }
  }

  /**
   * Concurrent map because computeIfAbsent may be reached from more than one thread while results
   * are built; one presentation per tool wrapper.
   */
  private val customPresentations: ConcurrentHashMap<InspectionToolWrapper<*, *>, StructLayoutPresentation> =
    ConcurrentHashMap()
  /**
   * Null means nothing is saved, which lets the first addView capture the user's value and later
   * views not overwrite it with the forced false.
   */
  private var savedFilterResolvedItems: Boolean? = null

  /**
   * Remembers the user's "filter resolved items" option (restored on
   * [close] / [cleanup]) and turns it off, activates the target tool
   * window, logs the results as shown and selects the first result
   * node in the new view.
   */
  override fun addView(view: InspectionResultsView) {
    super.addView(view)
    // A second view in the same run would otherwise save the already-forced false and lose the
    // user's original choice.
    if (savedFilterResolvedItems == null) {
      savedFilterResolvedItems = getUIOptions().FILTER_RESOLVED_ITEMS
    }
    // Turned off so resolved items stay visible in the tree while this context is active.
    getUIOptions().FILTER_RESOLVED_ITEMS = false
    targetToolWindow.activate(null)
    GoStructOptimizationUsageCollector.logBulkResultsShown(project, false)
    selectFirstResult(view)
  }

  private fun selectFirstResult(view: InspectionResultsView) {
    // Walks the tree and stops at the first element or problem node; group nodes above them are
    // passed through.
    TreeUtil.promiseSelect(view.tree) { path: TreePath ->
      val node = path.lastPathComponent
      if (node is RefElementNode || node is ProblemDescriptionNode) {
        TreeVisitor.Action.INTERRUPT
      }
      else {
        TreeVisitor.Action.CONTINUE
      }
    }
  }

  override fun getPresentation(toolWrapper: InspectionToolWrapper<*, *>): InspectionToolPresentation {
    // Every tool wrapper gets the same StructLayoutPresentation instance on repeated calls until
    // close or cleanup clears the cache.
    return customPresentations.computeIfAbsent(toolWrapper) { StructLayoutPresentation(it, this) }
  }

  /**
   * Logs an empty result when nothing was found, restores the saved
   * filter option and drops the cached per-tool presentations.
   */
  override fun close(noSuspiciousCodeFound: Boolean) {
    // logBulkResultsShown with true marks an empty run; non-empty runs were already logged from
    // addView.
    if (noSuspiciousCodeFound) {
      GoStructOptimizationUsageCollector.logBulkResultsShown(project, true)
    }
    // Restoring before super lets the base close see the user's own filter option; restoring twice
    // is harmless because the saved value is reset to null.
    restoreFilterResolvedItems()
    customPresentations.clear()
    super.close(noSuspiciousCodeFound)
  }

  /**
   * Restores the saved filter option and drops the cached per-tool
   * presentations before the base cleanup.
   */
  override fun cleanup() {
    restoreFilterResolvedItems()
    // Cleared so a later run builds fresh presentations instead of reusing ones bound to old
    // results.
    customPresentations.clear()
    super.cleanup()
  }

  private fun restoreFilterResolvedItems() {
    val saved: Boolean? = savedFilterResolvedItems
    if (saved != null) {
      getUIOptions().FILTER_RESOLVED_ITEMS = saved
      savedFilterResolvedItems = null
    }
  }
}
