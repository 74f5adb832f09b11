/*
 * Supplies the side panels of the inspection results view for struct layout problems: before/after
 * layout previews, a title with the problem count, and a toolbar with update, exclude and include
 * buttons. Previews return an empty container at once. `StructLayoutCalculator` then runs in a
 * non-blocking read action on the app executor, and the result is added on the UI thread,
 * cancelled when the given `Disposable` or the view is disposed. Results go into
 * `PresentationCache` by struct key and by file path. Previews of resolved problems reuse those
 * results without analysis, and the update flow warms the cache before running the quick fix.
 */
package com.intellij.go.performance.structOptimization.ui

import com.intellij.go.performance.GoPerformanceBundle
import java.awt.GridBagLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import com.selradex.psi.GoFile
import com.selradex.psi.GoStructType
import com.selradex.psi.GoTypeSpec
import com.intellij.codeInspection.CommonProblemDescriptor
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ex.BatchModeDescriptorsUtil
import com.intellij.codeInspection.ex.GlobalInspectionContextImpl
import com.intellij.codeInspection.ex.InspectionToolWrapper
import com.intellij.codeInspection.ex.QuickFixAction
import com.intellij.codeInspection.reference.RefElement
import com.intellij.codeInspection.reference.RefEntity
import com.intellij.codeInspection.ui.DefaultInspectionToolPresentation
import com.intellij.codeInspection.ui.InspectionModuleNode
import com.intellij.codeInspection.ui.InspectionNode
import com.intellij.codeInspection.ui.InspectionPackageNode
import com.intellij.codeInspection.ui.InspectionResultsView
import com.intellij.codeInspection.ui.InspectionTreeNode
import com.intellij.codeInspection.ui.ProblemDescriptionNode
import com.intellij.go.performance.structOptimization.model.StructAnalysisResult
import com.intellij.go.performance.structOptimization.model.StructLayoutCalculator
import com.intellij.go.performance.structOptimization.statistics.GoStructOptimizationUsageCollector
import com.intellij.ide.DataManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.runReadActionBlocking
import com.intellij.profile.codeInspection.ui.DescriptionEditorPane
import com.intellij.profile.codeInspection.ui.readHTMLWithCodeHighlighting
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.tree.TreeUtil
import java.awt.BorderLayout
import java.awt.Component
import java.awt.FlowLayout
import java.awt.Font
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.tree.TreeNode

/** Creates a placeholder component for the empty preview area. */
internal fun noPreview(): JComponent {
  // A `GridBagLayout` with default constraints centers its single label in the available space.
  return JPanel(GridBagLayout()).apply {
    add(JLabel(GoPerformanceBundle.message("go.struct.optimization.results.empty")))
  }
}

/**
 * Side-panel presentation for struct layout inspections.
 *
 * Preview panels are filled by background analysis that expires with the given [Disposable].
 * Results are held in [PresentationCache] so resolved problems can be shown without re-analysis.
 */
class StructLayoutPresentation(
  toolWrapper: InspectionToolWrapper<*, *>,
  private val inspectionContext: GlobalInspectionContextImpl,
) : DefaultInspectionToolPresentation(toolWrapper, inspectionContext) {

  /**
   * Written by both preview builders and by `runUpdateFlow`; read by the resolved fast paths,
   * which can then show a struct's last analysis when the current one does not report it.
   */
  private val cache = PresentationCache()

  // ── Preview panels ─────────────────────────────────────────────────────────

  override fun getCustomPreviewPanel(descriptor: CommonProblemDescriptor, parent: Disposable): JComponent {
    return buildDescriptorPreview(descriptor, parent)
  }

  override fun getCustomPreviewPanel(entity: RefEntity): JComponent = buildEntityPreview(entity)

  /** No struct optimization panel for package headers. */
  override fun getCustomPreviewPanel(packageNode: InspectionPackageNode): JComponent? = null

  /** No struct optimization panel for module headers. */
  override fun getCustomPreviewPanel(moduleNode: InspectionModuleNode): JComponent? = null

  override fun getCustomPreviewPanel(inspectionNode: InspectionNode): JComponent = buildInspectionNodePreview()


  // ── Private preview builders ────────────────────────────────────────────────

  private fun buildDescriptorPreview(descriptor: CommonProblemDescriptor, parent: Disposable): JComponent {
    // Only a `ProblemDescriptor` carries a PSI element to locate the struct.
    if (descriptor !is ProblemDescriptor) return noPreview()

    // Reading the key touches PSI, hence the blocking read action. A null key skips both the fast
    // path and caching, but analysis still runs.
    val structKey = runReadActionBlocking { cache.keyFor(descriptor.psiElement) }
    val resolved = isProblemResolved(descriptor)
    val excluded = isExcluded(descriptor)
    val mode = displayModeFor(resolved, excluded)

    // Resolved fast path: render cached AFTER_ONLY synchronously without loading state.
    if (mode == DisplayMode.AFTER_ONLY && structKey != null) {
      // A resolved problem with nothing cached falls through to fresh analysis, shown as both
      // layouts or, if excluded, the before layout only.
      cache.get(structKey)?.let { return wrapScroll(StructComparisonBlock(it, DisplayMode.AFTER_ONLY)) }
    }
    val freshMode = if (excluded) DisplayMode.BEFORE_ONLY else DisplayMode.BOTH

    val container = JPanel(BorderLayout())
    // Climbs from the problem element to its type spec and gives up with null if that spec is not
    // a struct; the result is then shown as the empty placeholder.
    ReadAction.nonBlocking<StructAnalysisResult?> {
      val psiElement = descriptor.psiElement ?: return@nonBlocking null
      val typeSpec = PsiTreeUtil.getParentOfType(psiElement, GoTypeSpec::class.java) ?: return@nonBlocking null
      val structType = typeSpec.specType.type as? GoStructType ?: return@nonBlocking null
      StructLayoutCalculator.forContext(structType).analyze(structType, structType)
    }
      .finishOnUiThread(ModalityState.any()) { result ->
        if (result != null && structKey != null) cache.put(structKey, result)
        val content: JComponent = if (result != null)
          StructComparisonBlock(result, freshMode)
        else
          noPreview()
        container.add(wrapScroll(content), BorderLayout.CENTER)
        container.revalidate()
        container.repaint()
      }
      .expireWith(parent)
      .submit(AppExecutorUtil.getAppExecutorService())

    return container
  }

  private fun buildEntityPreview(entity: RefEntity): JComponent {
    // The view is required, because it bounds the lifetime of the background analysis below.
    val view = inspectionContext.view ?: return noPreview()
    val filePath = runReadActionBlocking { (entity as? RefElement)?.psiElement?.containingFile?.virtualFile?.path }
    // Resolved fast path: skip full-file re-analysis when all problems already applied.
    if (isProblemResolved(entity) && filePath != null) {
      cache.getByFile(filePath)?.let { return wrapScroll(StructComparisonPanel(it, DisplayMode.AFTER_ONLY)) }
    }
    // Per-struct display modes, keyed like the cache.
    val structModes = computeStructModes(entity)
    val container = JPanel(BorderLayout())
    // With no recorded problems the analysis yields nothing and the placeholder is shown.
    val problems: Array<CommonProblemDescriptor> = problemElements[entity] as? Array<CommonProblemDescriptor> ?: emptyArray()
    ReadAction.nonBlocking<List<StructAnalysisResult>> {
      val file = (entity as? RefElement)?.psiElement?.containingFile as? GoFile
        ?: return@nonBlocking emptyList()
      val calculator = StructLayoutCalculator.forContext(file)
      // A struct with several problems maps to the same type spec, so `distinct` analyzes it once;
      // one calculator serves the whole file.
      problems.asSequence()
        .filterIsInstance<ProblemDescriptor>()
        .mapNotNull { PsiTreeUtil.getParentOfType(it.psiElement, GoTypeSpec::class.java) }
        .distinct()
        .mapNotNull { typeSpec ->
          val structType = typeSpec.specType.type as? GoStructType ?: return@mapNotNull null
          calculator.analyze(structType, structType)
        }
        .toList()
    }
      .finishOnUiThread(ModalityState.any()) { results ->
        // Keep the file's fresh results for the resolved fast path.
        if (results.isNotEmpty() && filePath != null) cache.putByFile(filePath, results)
        // Merge freshly analyzed results with cached AFTER_ONLY entries for resolved structs
        // in the same file that the fresh analysis no longer reports.
        val items = ArrayList<Pair<StructAnalysisResult, DisplayMode>>()
        val seen = LinkedHashSet<String>()
        for (result in results) {
          val key = cache.keyFor(result.structName, result.filePath)
          seen += key
          items += result to (structModes[key] ?: DisplayMode.BOTH)
        }
        for ((key, mode) in structModes) {
          if (mode != DisplayMode.AFTER_ONLY || key in seen) continue
          cache.get(key)?.let { items += it to DisplayMode.AFTER_ONLY }
        }
        val content: JComponent = if (items.isNotEmpty())
          StructComparisonPanel(items)
        else
          noPreview()
        container.add(wrapScroll(content), BorderLayout.CENTER)
        container.revalidate()
        container.repaint()
      }
      .expireWith(view)
      .submit(AppExecutorUtil.getAppExecutorService())
    return container
  }

  private fun buildInspectionNodePreview(): JComponent {
    // Without a description the inspection node shows the placeholder.
    val description: String = toolWrapper.loadDescription() ?: return noPreview()
    val editor = DescriptionEditorPane()
    editor.readHTMLWithCodeHighlighting(description, toolWrapper.language)
    editor.border = JBUI.Borders.empty(10)
    return JBScrollPane(editor).apply { border = JBUI.Borders.empty() }
  }

  // ── Excluded-guard overrides ────────────────────────────────────────────────

  override fun exclude(descriptor: CommonProblemDescriptor) {
    // Exclusion requests for resolved problems are ignored, so they keep showing their after
    // layout.
    if (descriptor is ProblemDescriptor && isProblemResolved(descriptor)) return
    super.exclude(descriptor)
  }

  override fun exclude(element: RefEntity) {
    if (isProblemResolved(element)) return
    super.exclude(element)
  }

  // ── Top panel: title + problem count ───────────────────────────────────────

  private fun createTitlePanel(): JComponent {
    val view = inspectionContext.view
    return JPanel().apply {
      layout = BoxLayout(this, BoxLayout.Y_AXIS)
      border = JBUI.Borders.empty(12, 12, 12, 0)

      add(JLabel(toolWrapper.displayName).apply {
        font = font.deriveFont(Font.BOLD)
        alignmentX = Component.LEFT_ALIGNMENT
      })

      if (view != null) {
        val tree = view.tree
        // The count is the total number of descriptors across the packs of the current selection.
        val problemCount = tree.getSelectedDescriptorPacks(false, null, false, null)
          .sumOf { it.size }
        add(Box.createVerticalStrut(4))
        add(JLabel(
          GoPerformanceBundle.message("go.struct.optimization.results.problems.count", problemCount)
        ).apply {
          foreground = UIUtil.getContextHelpForeground()
          alignmentX = Component.LEFT_ALIGNMENT
        })
      }
    }
  }

  /**
   * Every node type gets the same title panel.
   */
  override fun getCustomActionsPanel(descriptor: CommonProblemDescriptor, parent: Disposable): JComponent =
    createTitlePanel()

  override fun getCustomActionsPanel(entity: RefEntity): JComponent = createTitlePanel()

  override fun getCustomActionsPanel(inspectionNode: InspectionNode): JComponent = createTitlePanel()

  override fun getCustomActionsPanel(moduleNode: InspectionModuleNode): JComponent = createTitlePanel()

  override fun getCustomActionsPanel(packageNode: InspectionPackageNode): JComponent = createTitlePanel()

  override fun shouldAlignCustomActionPanelToLeft(): Boolean = true

  // ── Bottom action toolbar ───────────────────────────────────────────────────

  override fun getCustomToolbar(view: InspectionResultsView): JComponent {
    // The state is worked out once when the toolbar is built, and the button listeners keep this
    // `selectedNodes` list.
    val selectedNodes = getSelectedNodes(view)
    val hasSelection = selectedNodes.isNotEmpty()
    // Both flags are false on an empty selection because of `hasSelection`.
    val allExcluded = hasSelection && selectedNodes.all { it.isExcluded }
    // Any selected node that is not a problem leaf makes `allResolved` false.
    val allResolved = hasSelection && selectedNodes.all { node ->
      (node as? ProblemDescriptionNode)?.descriptor
        ?.let { it as? ProblemDescriptor }
        ?.let(::isProblemResolved) ?: false
    }
    val allLeafProblems = selectedNodes.all { it is ProblemDescriptionNode }

    val state = resolveToolbarState(hasSelection, allExcluded, allResolved, allLeafProblems)

    val panel = JPanel(FlowLayout(FlowLayout.RIGHT, 8, 0)).apply {
      border = JBUI.Borders.empty(12, 10, 12, 12)
    }
    when (state) {
      ToolbarState.Empty -> {}

      ToolbarState.AllExcluded -> {
        val includeBtn = JButton(GoPerformanceBundle.message("go.struct.optimization.action.include")).apply {
          // Includes every selected node again, then reselects so the panels are rebuilt.
          addActionListener { selectedNodes.forEach(InspectionTreeNode::amnestyElement); refreshSelection(view) }
        }
        panel.add(includeBtn)
      }

      is ToolbarState.Active -> {
        // With no common quick fix the update button is disabled and explains why in its tooltip.
        val fixAction = getQuickFixAction(view)
        val updateBtn = updateButton(state, selectedNodes, fixAction, view)
        val excludeBtn = JButton(GoPerformanceBundle.message("go.struct.optimization.action.exclude")).apply {
          addActionListener {
            GoStructOptimizationUsageCollector.logBulkActionInvoked(
              inspectionContext.project,
              GoStructOptimizationUsageCollector.BulkAction.EXCLUDE,
              selectedNodes.size > 1,
            )
            selectedNodes.forEach(InspectionTreeNode::excludeElement)
            refreshSelection(view)
          }
        }
        panel.add(updateBtn)
        panel.add(excludeBtn)
      }
    }

    return panel
  }

  private fun updateButton(
    state: ToolbarState.Active,
    selectedNodes: List<com.intellij.codeInspection.ui.InspectionTreeNode>,
    fixAction: QuickFixAction?,
    view: InspectionResultsView,
  ): JButton {
    // Leaf-only selections are labelled as a per-struct update, while mixed or higher-level
    // selections are labelled "update all". The singular tooltip is used only for a single leaf.
    val isPerStruct = state.allLeafProblems
    val label = GoPerformanceBundle.message(
      if (isPerStruct) "go.struct.optimization.action.update"
      else "go.struct.optimization.action.update.all",
    )
    return JButton(label).apply {
      isEnabled = fixAction != null
      if (fixAction == null) {
        toolTipText = GoPerformanceBundle.message(
          if (isPerStruct && selectedNodes.size == 1)
            "go.struct.optimization.action.update.disabled.tooltip"
          else
            "go.struct.optimization.action.update.disabled.tooltip.plural"
        )
      }
      addActionListener {
        fixAction ?: return@addActionListener
        val action = if (isPerStruct)
          GoStructOptimizationUsageCollector.BulkAction.UPDATE
        else
          GoStructOptimizationUsageCollector.BulkAction.UPDATE_ALL
        runUpdateFlow(view, selectedNodes, fixAction, action)
      }
    }
  }

  /**
   * Collects the non-excluded problem descriptors under [nodes], warms the cache for them
   * in a background read action and then runs [fixAction] on the UI thread.
   */
  private fun runUpdateFlow(
    view: InspectionResultsView,
    nodes: List<InspectionTreeNode>,
    fixAction: QuickFixAction,
    action: GoStructOptimizationUsageCollector.BulkAction,
  ) {
    // Excluded nodes are left out; if every node is excluded, nothing is logged or run.
    val nonExcluded = nodes.filter { !it.isExcluded }
    if (nonExcluded.isEmpty()) return
    // Gathers the non-excluded problem leaves in each node's subtree, the node itself included.
    val descriptors = collectProblemDescriptors(nonExcluded)
    GoStructOptimizationUsageCollector.logBulkActionInvoked(inspectionContext.project, action, nodes.size > 1)
    // The fix runs only after warming has finished, so the cache is filled before the fix changes
    // the code. `ModalityState.current()` ties the callback to the modality in effect when the
    // button was pressed.
    ReadAction.nonBlocking<Unit> { cache.warm(descriptors) }
      .finishOnUiThread(ModalityState.current()) {
        // Drop excluded nodes from the tree selection before running the fix.
        restrictTreeSelectionToNonExcluded(view.tree)
        ActionUtil.performAction(fixAction, buildFixActionEvent(view))
      }
      .expireWith(view)
      .submit(AppExecutorUtil.getAppExecutorService())
  }

  private fun restrictTreeSelectionToNonExcluded(tree: com.intellij.codeInspection.ui.InspectionTree) {
    val paths = tree.selectionPaths ?: return
    // A path stays only if its last component is an `InspectionTreeNode` that is not excluded.
    val keep = paths.filter { path ->
      (path.lastPathComponent as? InspectionTreeNode)?.isExcluded == false
    }
    tree.selectionPaths = keep.toTypedArray()
  }

  private fun buildFixActionEvent(view: InspectionResultsView): AnActionEvent {
    // The event's data context comes from the results view, and the action is presented as a
    // toolbar action.
    val dataContext = DataManager.getInstance().getDataContext(view)
    return AnActionEvent.createEvent(dataContext, null, "ToolwindowContent", ActionUiKind.TOOLBAR, null)
  }

  private fun getQuickFixAction(view: InspectionResultsView): QuickFixAction? {
    // Takes the first quick fix common to the selected descriptors, or null when they share none.
    val selectedDescriptors = BatchModeDescriptorsUtil.flattenDescriptors(
      view.tree.getSelectedDescriptorPacks(false, null, false, null)
    )
    return view.provider
      .getCommonQuickFixes(toolWrapper, view.tree, selectedDescriptors, view.tree.selectedElements)
      .firstOrNull()
  }

  // ── Internal helpers ────────────────────────────────────────────────────────

  /**
   * Maps the struct key of each of [entity]'s problems to the display mode given by
   * its resolved and excluded state.
   */
  private fun computeStructModes(entity: RefEntity): Map<String, DisplayMode> {
    // Uses the same keys as the cache so the entity preview can match modes to results. When one
    // struct has several problems, the last problem's mode wins.
    val problems: Array<CommonProblemDescriptor> = problemElements[entity] as? Array<CommonProblemDescriptor> ?: return emptyMap()
    return runReadActionBlocking {
      val out = LinkedHashMap<String, DisplayMode>()
      for (problem in problems) {
        val pd = problem as? ProblemDescriptor ?: continue
        val structKey = cache.keyFor(pd.psiElement) ?: continue
        out[structKey] = displayModeFor(isProblemResolved(pd), isExcluded(pd))
      }
      out
    }
  }

  private fun wrapScroll(content: JComponent): JBScrollPane =
    JBScrollPane(content).apply { border = JBUI.Borders.empty() }

  /** Clears the tree selection and re-applies the same paths. */
  private fun refreshSelection(view: InspectionResultsView) {
    val paths = view.tree.selectionPaths
    // Setting an unchanged selection fires no events, so the selection is cleared first to make
    // listeners rebuild the panels for the same paths.
    view.tree.clearSelection()
    paths?.let { view.tree.selectionPaths = it }
  }

  private fun collectProblemDescriptors(nodes: List<InspectionTreeNode>): List<ProblemDescriptor> =
    nodes.flatMap { root ->
      TreeUtil.treeNodeTraverser(root as TreeNode)
        .filter(ProblemDescriptionNode::class.java)
        .filter { !it.isExcluded }
        .mapNotNull { it.descriptor as? ProblemDescriptor }
    }

  private fun getSelectedNodes(view: InspectionResultsView): List<InspectionTreeNode> {
    // A tree with no selection gives an empty list, which the toolbar treats as the empty state.
    val paths = view.tree.selectionPaths ?: return emptyList()
    return paths.mapNotNull { path -> path.lastPathComponent as? InspectionTreeNode }
  }

}
