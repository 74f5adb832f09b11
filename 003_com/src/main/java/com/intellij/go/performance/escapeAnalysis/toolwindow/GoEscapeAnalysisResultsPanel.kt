package com.intellij.go.performance.escapeAnalysis.toolwindow

import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.go.performance.escapeAnalysis.DetailNodeData
import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisService
import com.intellij.go.performance.escapeAnalysis.KNOWN_CATEGORIES
import com.intellij.go.performance.escapeAnalysis.OutputLine
import com.intellij.go.performance.escapeAnalysis.ParsedItem
import com.intellij.go.performance.escapeAnalysis.resolvePath
import com.intellij.go.performance.escapeAnalysis.statistics.GoEscapeAnalysisUsageCollector
import com.intellij.go.performance.escapeAnalysis.toolwindow.results.GoEscapeAnalysisConsoleView
import com.intellij.go.performance.escapeAnalysis.toolwindow.results.GoEscapeAnalysisToolbarControls
import com.intellij.go.performance.escapeAnalysis.toolwindow.results.GoEscapeAnalysisTreeBuilder
import com.intellij.go.performance.escapeAnalysis.toolwindow.results.GoEscapeAnalysisTreeBuilder.TreeGrouping
import com.intellij.go.performance.escapeAnalysis.toolwindow.results.GoEscapeAnalysisTreeRenderer
import com.intellij.go.performance.escapeAnalysis.toolwindow.results.createResultsTree
import com.intellij.go.performance.escapeAnalysis.toolwindow.settings.rerunEscapeAnalysis
import com.intellij.icons.AllIcons
import com.intellij.ide.CommonActionsManager
import com.intellij.ide.DefaultTreeExpander
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.pom.Navigatable
import com.intellij.ui.JBColor
import com.intellij.ui.JBSplitter
import com.intellij.ui.TreeSpeedSearch
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.content.Content
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.HTMLEditorKitBuilder
import com.intellij.util.ui.JBUI

import java.awt.BorderLayout
import java.awt.CardLayout
import java.awt.Dimension
import java.nio.file.Path
import java.util.function.Supplier

import javax.swing.JEditorPane
import javax.swing.JPanel
import javax.swing.event.HyperlinkEvent
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

import kotlinx.html.body
import kotlinx.html.html
import kotlinx.html.style
import kotlinx.html.stream.createHTML

internal class GoEscapeAnalysisResultsPanel(
  private val project: Project,
  private val treeBuilder: GoEscapeAnalysisTreeBuilder,
) {
  /**
   * Creates the results panel with a toolbar, a tree view with a detail pane, and a raw console view.
   *
   * The tree and the detail pane are placed side by side in a splitter; the console view is shown
   * instead of the tree when there are no structured items but raw output exists.
   *
   * @param allItems All parsed escape analysis items (drives the category filter)
   * @param snapshotLines Raw process output (shown in console view if no structured items)
   * @param snapshotPackageDir Working directory used to resolve relative file paths
   * @param tabContent Content tab the panel belongs to; owns the toolbar controls and the category selection
   * @return The configured results panel containing tree, detail pane, console, and toolbar
   */
  fun createPanel(
    allItems: List<ParsedItem>,
    snapshotLines: List<OutputLine>,
    snapshotPackageDir: String,
    tabContent: Content,
  ): JPanel {
    val mainPanel = JPanel(BorderLayout()).apply {
      accessibleContext.accessibleName = "GoEscapeAnalysisResultsPanel"
    }
    val cardLayout = CardLayout()
    val cardPanel = JPanel(cardLayout).apply {
      accessibleContext.accessibleName = "GoEscapeAnalysisCardPanel"
    }

    var currentGrouping = TreeGrouping.ALL

    // --- Build tree ---
    val allCategories = (KNOWN_CATEGORIES + allItems.map { it.category }).distinct()
    var currentSearch = ""
    // The category filter is kept per tab by the service, so a reopened or rebuilt panel starts
    // with the tab's own selection rather than with all categories.
    val initialItems = allItems.filter { it.category in selectedCategories(tabContent) }
    val initialRoot = treeBuilder.buildGroupedRoot(initialItems, currentGrouping)

    val tree = createResultsTree(initialRoot) { detailNode ->
      buildNavigatable(
        snapshotPackageDir,
        detailNode.filePath,
        detailNode.line,
        detailNode.column,
        detailNode.isAbsolutePath,
      )?.let { editorNavigatableFromTree(it) }
    }.also { tree ->
      tree.cellRenderer = GoEscapeAnalysisTreeRenderer(treeBuilder)
      TreeSpeedSearch.installOn(tree)
      // Expanding on an empty root has nothing to show, so it is skipped.
      if (initialRoot.childCount > 0) {
        treeBuilder.expandTargetPackage(tree, initialRoot, snapshotPackageDir)
      }
    }

    // --- Detail pane ---
    val detailPane = JEditorPane().apply {
      accessibleContext.accessibleName = "GoEscapeAnalysisDetailPane"
      editorKit = HTMLEditorKitBuilder().build()
      isEditable = false
      text = detailPlaceholderHtml()
      addHyperlinkListener { he ->
        when {
          he.eventType == HyperlinkEvent.EventType.ACTIVATED -> {
            val href = he.description ?: return@addHyperlinkListener
            when {
              // Links have the form "nav:<file>:<line>:<column>"
              href.startsWith("nav:") -> {
                val ref = href.removePrefix("nav:")
                // Split from the right so a file path that itself contains ':' stays whole:
                // "nav:/a:b/x.go:12:5" gives file "/a:b/x.go", line 12, column 5. Any missing
                // colon or non-numeric part drops the click.
                val lastColon = ref.lastIndexOf(':').takeIf { it >= 0 } ?: return@addHyperlinkListener
                val colonBeforeLine = ref.lastIndexOf(':', lastColon - 1).takeIf { it >= 0 } ?: return@addHyperlinkListener
                val absFile = ref.substring(0, colonBeforeLine)
                val line = ref.substring(colonBeforeLine + 1, lastColon).toIntOrNull() ?: return@addHyperlinkListener
                val col = ref.substring(lastColon + 1).toIntOrNull() ?: return@addHyperlinkListener
                val vf = LocalFileSystem.getInstance().findFileByPath(absFile) ?: return@addHyperlinkListener
                GoEscapeAnalysisUsageCollector.triggerNavigationToEditor(project, GoEscapeAnalysisUsageCollector.NavigationSource.FROM_FLOW)
                // Link positions are 1-based while OpenFileDescriptor takes 0-based line and
                // column, so "x.go:12:5" opens at line 11, column 4.
                val descriptor = OpenFileDescriptor(project, vf, line - 1, col - 1)
                FileEditorManager.getInstance(project).openTextEditor(descriptor, true)
              }
            }
          }
        }
      }
    }
    val detailScrollPane = JBScrollPane(detailPane).apply {
      border = JBUI.Borders.customLine(JBColor.namedColor("Borders.color", JBColor.border()), 0, 1, 0, 0)
    }

    // Wire tree selection → detail pane update
    tree.addTreeSelectionListener { e ->
      val selected = (e.path?.lastPathComponent as? DefaultMutableTreeNode)
                         ?.userObject as? DetailNodeData
      // Selecting a group node or clearing the selection puts the placeholder back instead of
      // leaving the last detail visible.
      if (selected != null) {
        detailPane.text = buildDetailHtml(selected, snapshotPackageDir)
        // Resets the scroll to the top of the new content; otherwise a long previous detail could
        // leave the view scrolled midway.
        detailPane.caretPosition = 0
      }
      else {
        detailPane.text = detailPlaceholderHtml()
      }
    }

    // --- Tree panel: vertical side toolbar + scrollable tree ---
    val treeContainer = JPanel(BorderLayout()).apply {
      val sideToolbar = createSideToolbar(tree)
      sideToolbar.component.accessibleContext.accessibleName = "GoEscapeAnalysisSideToolbar"
      sideToolbar.component.border = JBUI.Borders.customLine(JBColor.namedColor("Borders.color", JBColor.border()), 0, 0, 0, 1)
      add(sideToolbar.component, BorderLayout.WEST)
      val scrollPane = JBScrollPane(tree).apply {
        border = JBUI.Borders.empty()
      }
      add(scrollPane, BorderLayout.CENTER)
    }

    // A horizontal split gives 60% of the width to the tree and the rest to the detail pane.
    val resultsSplitter = JBSplitter(false, 0.6f).apply {
      accessibleContext.accessibleName = "GoEscapeAnalysisTreeSplitter"
      firstComponent = treeContainer
      secondComponent = detailScrollPane
      dividerWidth = 1
    }
    cardPanel.add(resultsSplitter, "tree")

    // --- Raw view: console ---
    val consoleViewImpl = GoEscapeAnalysisConsoleView(snapshotLines) { filePath, line, column, isAbs ->
      navigateToFile(snapshotPackageDir, filePath, line, column, isAbs)
    }
    // The "raw" and "tree" card names must match the names passed to cardLayout.show below.
    cardPanel.add(JBScrollPane(consoleViewImpl).apply { border = JBUI.Borders.empty() }, "raw")

    val treeLabel = GoPerformanceBundle.message("go.escape.analysis.results.view.tree")
    val consoleLabel = GoPerformanceBundle.message("go.escape.analysis.results.view.console")
    // The console starts in front only when nothing was parsed but raw output exists; with
    // neither, the empty tree is shown.
    val initialView = if (allItems.isEmpty() && snapshotLines.isNotEmpty())
      consoleLabel
    else
      treeLabel

    // --- Toolbar ---
    val toolbarControls = GoEscapeAnalysisToolbarControls(
      project,
      tabContent,
      allCategories,
      initialView,
      cardLayout,
      cardPanel,
      { currentGrouping = it },
      { currentSearch = it },
      { refresh(tree, allItems, currentGrouping, currentSearch, tabContent) },
    )
    val toolbarPanel = JPanel(BorderLayout()).apply {
      border = JBUI.Borders.customLine(JBColor.namedColor("Borders.color", JBColor.border()), 0, 0, 1, 0)
      add(toolbarControls, BorderLayout.WEST)
    }

    mainPanel.add(toolbarPanel, BorderLayout.NORTH)
    mainPanel.add(cardPanel, BorderLayout.CENTER)
    // The toolbar controls live as long as the tab and are disposed when the tab's content is
    // disposed.
    Disposer.register(tabContent, toolbarControls)

    // This must agree with initialView above, which tells the toolbar which view is active; the
    // two use the same condition.
    if (allItems.isEmpty() && snapshotLines.isNotEmpty()) cardLayout.show(cardPanel, "raw")
    else cardLayout.show(cardPanel, "tree")

    // Stores the tree on the panel so code holding only the panel can reach it by this key.
    mainPanel.putClientProperty("GO_ESCAPE_ANALYSIS_TREE", tree)
    return mainPanel
  }

  /** Builds the vertical side toolbar with rerun, collapse-all, and expand-all actions. */
  private fun createSideToolbar(tree: Tree): ActionToolbar {
    val rerunSupplier = Supplier { GoPerformanceBundle.message("go.escape.analysis.results.rerun") }
    val rerunAction = object : DumbAwareAction(rerunSupplier, AllIcons.Actions.Rerun) {
      override fun actionPerformed(e: AnActionEvent) {
        GoEscapeAnalysisUsageCollector.triggerRerun(project, GoEscapeAnalysisUsageCollector.Place.TOOL_WINDOW)
        rerunEscapeAnalysis(project)
      }
    }
    val group = DefaultActionGroup().apply {
      add(rerunAction)
      addSeparator()
      val treeExpander = DefaultTreeExpander(tree)
      add(CommonActionsManager.getInstance().createCollapseAllAction(treeExpander, tree))
      add(CommonActionsManager.getInstance().createExpandAllAction(treeExpander, tree))
    }
    val tb = ActionManager.getInstance().createActionToolbar(
      "GoEscapeAnalysisSideToolbar",
      group,
      false,
    )
    // Collapse-all and expand-all act on the tree, so the toolbar takes it as its target
    // component.
    tb.setTargetComponent(tree)
    tb.setMinimumButtonSize(Dimension(JBUI.scale(28), JBUI.scale(28)))
    return tb
  }

  /**
   * Navigates to a source location from a console view link click.
   * @param isAbsolutePath If true, [filePath] is already an absolute filesystem path
   */
  private fun navigateToFile(pkgDir: String, filePath: String, line: Int, column: Int, isAbsolutePath: Boolean = false) {
    val descriptor = buildNavigatable(pkgDir, filePath, line, column, isAbsolutePath) ?: return
    FileEditorManager.getInstance(project).openTextEditor(descriptor, true)
  }

  /** Wraps [delegate] so that navigation from the tree is reported to usage statistics. */
  private fun editorNavigatableFromTree(delegate: Navigatable): Navigatable {
    return object : Navigatable {
      /**
       * The usage event is recorded before delegating, so it is counted even if opening the editor
       * then fails.
       */
      override fun navigate(requestFocus: Boolean) {
        GoEscapeAnalysisUsageCollector.triggerNavigationToEditor(project, GoEscapeAnalysisUsageCollector.NavigationSource.FROM_TREE)
        delegate.navigate(requestFocus)
      }

      /**
       * Availability is passed straight through, so the wrapper never allows navigation the
       * delegate would refuse.
       */
      override fun canNavigate(): Boolean = delegate.canNavigate()

      override fun canNavigateToSource(): Boolean = delegate.canNavigateToSource()
    }
  }

  /**
   * Builds a descriptor for the given source location.
   * Relative paths are resolved against [pkgDir] unless it is empty.
   * @param isAbsolutePath If true, [filePath] is already an absolute filesystem path
   */
  private fun buildNavigatable(pkgDir: String, filePath: String, line: Int, column: Int, isAbsolutePath: Boolean): OpenFileDescriptor? {
    // An empty package directory leaves a relative path unresolved, and lookup then goes by the
    // raw path as given.
    val resolved = if (!isAbsolutePath && pkgDir.isNotEmpty()) resolvePath(filePath, false, Path.of(pkgDir)).toString() else filePath
    // Returns null when the file is not in the local file system, so tree, console and link
    // navigation all quietly do nothing.
    val vf = LocalFileSystem.getInstance().findFileByPath(resolved) ?: return null
    // Positions arrive 1-based and OpenFileDescriptor is 0-based, so both are shifted down by one.
    return OpenFileDescriptor(project, vf, line - 1, column - 1)
  }

  /** HTML placeholder shown in the detail pane when no node is selected in the escape analysis tree. */
  private fun detailPlaceholderHtml(): String =
    createHTML(prettyPrint = false).html {
      body {
        style = "font-family: sans-serif; font-size: 9px; padding: 8px; color: gray;"
        +GoPerformanceBundle.message("go.escape.analysis.results.detail.placeholder")
      }
    }

  /** Builds a detailed HTML panel for the selected tree node showing the message, flow chain, and source snippet. */
  private fun buildDetailHtml(detail: DetailNodeData, packageDir: String): String {
    val data = GoEscapeAnalysisDetailBuilder.DetailData(
      detail.name,
      detail.line,
      detail.column,
      detail.filePath,
      detail.originalText,
      detail.message,
      detail.flowChain,
      detail.code,
      detail.isAbsolutePath,
    )
    return GoEscapeAnalysisDetailBuilder(packageDir).build(data)
  }

  /**
   * Read fresh on each call, so a refresh reflects category changes made since the panel was
   * built.
   */
  private fun selectedCategories(tabContent: Content): Set<String> {
    return project.service<GoEscapeAnalysisService>().getEnabledCategories(tabContent)
  }

  /** Rebuilds the tree from current grouping and filter state. */
  private fun refresh(
    tree: Tree,
    allItems: List<ParsedItem>,
    currentGrouping: TreeGrouping,
    currentSearch: String,
    tabContent: Content,
  ) {
    // Relies on the tree having been created with a DefaultTreeModel; any other model makes this
    // cast throw.
    val model = tree.model as DefaultTreeModel
    treeBuilder.rebuildTree(tree, model, allItems, currentGrouping, selectedCategories(tabContent), currentSearch)
  }

}
