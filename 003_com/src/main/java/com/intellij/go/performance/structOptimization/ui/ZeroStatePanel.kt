/*
 * Builds the starting screen for struct optimization analysis: a split view whose left column
 * picks an analysis scope and whose right column hosts an InspectionActivationPanel. The radio
 * buttons bind to selectedScope. Pressing Analyze first commits the DSL panel, then turns the
 * chosen option into an AnalysisScope through buildScopeForOption. A non-null scope, carrying the
 * injected-code flag from the checkbox, goes to onAnalyze together with its usage-statistics kind.
 * A null scope produces a warning notification instead. Both columns scroll vertically and are
 * pinned to the top center.
 */
package com.intellij.go.performance.structOptimization.ui

import com.intellij.analysis.AnalysisScope
import com.intellij.analysis.VcsScopeItem
import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.go.performance.structOptimization.statistics.GoStructOptimizationUsageCollector
import com.intellij.ide.util.scopeChooser.ScopeChooserCombo
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.runReadActionBlocking
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.SearchScope
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGapsY
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.ScrollPaneConstants

/**
 * parentDisposable owns the scope chooser combo and is also handed to the right-hand panel, so
 * both are released with it.
 */
internal class ZeroStatePanel(
  private val project: Project,
  private val onAnalyze: (AnalysisScope, GoStructOptimizationUsageCollector.AnalysisScopeKind) -> Unit,
  parentDisposable: Disposable,
) : JPanel(BorderLayout()) {

  /**
   * Backing value for the radio group; the DSL writes it only when leftPanel.apply() runs, so the
   * Analyze handler calls apply() before reading it.
   */
  private var selectedScope: ScopeOption = ScopeOption.WHOLE_PROJECT
  private val inspectInjectedCheckBox = JBCheckBox(GoPerformanceBundle.message("go.struct.optimization.scope.inspect.injected"))
  private val scopeChooserCombo = ScopeChooserCombo().apply {
    init(project, false, true, null, null)
    Disposer.register(parentDisposable, this)
  }

  private val leftPanel: DialogPanel

  init {
    getAccessibleContext().accessibleName = GoPerformanceBundle.message("go.struct.optimization.a11y.zero.state.panel")

    // Computed once at construction, so the file label names whichever editor file was selected
    // then, while buildScope rereads the selection at click time.
    val currentFilePath = currentFile?.let { truncatePath(it.path) }

    leftPanel = panel {
      zeroStateHeader(
        GoPerformanceBundle.message("go.struct.optimization.zero.state.bulk.title"),
        GoPerformanceBundle.message("go.struct.optimization.zero.state.bulk.description"),
      )

      buttonsGroup {
        row {
          radioButton(GoPerformanceBundle.message("go.struct.optimization.scope.whole.project"), ScopeOption.WHOLE_PROJECT)
        }
        row {
          radioButton(GoPerformanceBundle.message("go.struct.optimization.scope.uncommitted"), ScopeOption.UNCOMMITTED)
        }
        row {
          val fileLabel = if (currentFilePath != null) {
            GoPerformanceBundle.message("go.struct.optimization.scope.file.named", currentFilePath)
          }
          else {
            GoPerformanceBundle.message("go.struct.optimization.scope.current.file")
          }
          radioButton(fileLabel, ScopeOption.CURRENT_FILE)
        }
        row {
          radioButton(GoPerformanceBundle.message("go.struct.optimization.scope.custom"), ScopeOption.CUSTOM)
          cell(scopeChooserCombo)
        }
      }.bind({ selectedScope }, { selectedScope = it })

      row {
        cell(inspectInjectedCheckBox)
      }

      row {
        button(GoPerformanceBundle.message("go.struct.optimization.action.analyze")) {
          leftPanel.apply()
          val scope = buildScope()
          if (scope != null) {
            onAnalyze(scope, selectedScope.toFusScopeKind())
          }
          else {
            notifyEmptyScope(selectedScope)
          }
        }.applyToComponent {
          // Styles the button as the default one and, whenever it becomes visible, makes it the
          // root pane's default button so Enter triggers Analyze.
          putClientProperty("JButton.buttonType", "default")
          addHierarchyListener { e ->
            if ((e.changeFlags and java.awt.event.HierarchyEvent.SHOWING_CHANGED.toLong()) != 0L && isShowing) {
              rootPane?.defaultButton = this
            }
          }
        }
      }.customize(UnscaledGapsY(top = 24))

    }.apply {
      // Insets are 36 top, 66 on each side and 12 bottom, each scaled by JBUI.
      border = JBUI.Borders.empty(
        36, SIDE_PADDING,
        INNER_SIDE_PADDING,
        SIDE_PADDING
      )
    }

    val rightPanel = JPanel(BorderLayout()).apply {
      // Match leftPanel's top/side insets
      border = JBUI.Borders.empty(
        36, SIDE_PADDING,
        INNER_SIDE_PADDING,
        SIDE_PADDING
      )
      add(InspectionActivationPanel(project, parentDisposable), BorderLayout.NORTH)
    }

    val splitter = OnePixelSplitter(false, 0.5f).apply {
      // The splitter starts at half width; each column is top-centered first and then wrapped in a
      // vertically scrolling pane.
      firstComponent = verticalScroll(centered(leftPanel))
      secondComponent = verticalScroll(centered(rightPanel))
    }
    add(splitter, BorderLayout.CENTER)
  }

  private fun verticalScroll(content: JComponent): JBScrollPane = object :
    JBScrollPane(
      content,
      ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
    ) {
    // Keeps the column at least as wide as its content's minimum width.
    override fun getMinimumSize(): Dimension =
      Dimension(content.minimumSize.width, super.getMinimumSize().height)
  }.apply {
    border = JBUI.Borders.empty()
    viewportBorder = JBUI.Borders.empty()
  }

  // Places the content at the top center of a panel that takes all available space.
  private fun centered(content: JComponent): JPanel = JPanel(GridBagLayout()).apply {
    // Weights of 1.0 make the single cell absorb all extra space, while fill NONE keeps the
    // content at its preferred size and PAGE_START pins it to the top middle.
    add(content, GridBagConstraints().apply {
      gridx = 0
      gridy = 0
      weightx = 1.0
      weighty = 1.0
      anchor = GridBagConstraints.PAGE_START
      fill = GridBagConstraints.NONE
    })
  }

  /**
   * Reads the first selected editor file on every access; it is null when no editor file is
   * selected.
   */
  private val currentFile: VirtualFile?
    get() = FileEditorManager.getInstance(project).selectedFiles.firstOrNull()

  private val currentPsiFile: PsiFile?
    get() {
      val vf = currentFile ?: return null
      // The PSI lookup runs inside a read action, blocking until the action is granted; the result
      // is null when the file has no PSI.
      return runReadActionBlocking { PsiManager.getInstance(project).findFile(vf) }
    }

  /**
   * Keeps only the last three slash-separated segments, for example "/src/app/pkg/main.go" splits
   * into five parts and becomes ".../app/pkg/main.go", while "a/b/c" has three parts and is
   * returned unchanged.
   */
  private fun truncatePath(path: String): String {
    val parts = path.split("/")
    return if (parts.size <= 3) path else ".../${parts.takeLast(3).joinToString("/")}"
  }

  /**
   * The current file and the custom scope are passed as lambdas, so they are read at click time.
   */
  private fun buildScope(): AnalysisScope? {
    val scope = buildScopeForOption(
      project,
      selectedScope,
      currentFileProvider = { currentPsiFile },
      customScopeProvider = { scopeChooserCombo.selectedScope },
    )
    // The checkbox state becomes the scope's analyze-injected-code flag; a null scope skips this
    // and is returned as is.
    scope?.setAnalyzeInjectedCode(inspectInjectedCheckBox.isSelected)
    return scope
  }

  private fun notifyEmptyScope(option: ScopeOption) {
    val messageKey = when (option) {
      ScopeOption.UNCOMMITTED -> "go.struct.optimization.error.no.uncommitted"
      ScopeOption.CURRENT_FILE -> "go.struct.optimization.error.no.current.file"
      ScopeOption.CUSTOM -> "go.struct.optimization.error.no.custom.scope"
      ScopeOption.WHOLE_PROJECT -> return // whole project scope is never empty
    }
    // Posts a warning through the "Go Optimization" notification group, tied to this project.
    NotificationGroupManager.getInstance().getNotificationGroup("Go Optimization")
      .createNotification(GoPerformanceBundle.message(messageKey), NotificationType.WARNING)
      .notify(project)
  }
}

private const val OUTER_SIDE_PADDING = 54
private const val INNER_SIDE_PADDING = 12
private const val SIDE_PADDING = 66

/**
 * Maps each UI option one to one onto a usage-collector kind; CUSTOM becomes CUSTOM_SCOPE.
 */
private fun ScopeOption.toFusScopeKind(): GoStructOptimizationUsageCollector.AnalysisScopeKind = when (this) {
  ScopeOption.WHOLE_PROJECT -> GoStructOptimizationUsageCollector.AnalysisScopeKind.WHOLE_PROJECT
  ScopeOption.UNCOMMITTED -> GoStructOptimizationUsageCollector.AnalysisScopeKind.UNCOMMITTED
  ScopeOption.CURRENT_FILE -> GoStructOptimizationUsageCollector.AnalysisScopeKind.CURRENT_FILE
  ScopeOption.CUSTOM -> GoStructOptimizationUsageCollector.AnalysisScopeKind.CUSTOM_SCOPE
}

/**
 * Returns null when the option yields nothing: no VCS for UNCOMMITTED, no PSI file for
 * CURRENT_FILE, or no selection for CUSTOM, while WHOLE_PROJECT always yields a scope. Only the
 * provider matching the option is invoked.
 */
internal fun buildScopeForOption(
  project: Project,
  option: ScopeOption,
  currentFileProvider: () -> PsiFile?,
  customScopeProvider: () -> SearchScope?,
): AnalysisScope? = when (option) {
  ScopeOption.WHOLE_PROJECT -> AnalysisScope(project)
  ScopeOption.UNCOMMITTED -> VcsScopeItem.createIfHasVCS(project)?.scope
  ScopeOption.CURRENT_FILE -> currentFileProvider()?.let { AnalysisScope(it) }
  ScopeOption.CUSTOM -> customScopeProvider()?.let { AnalysisScope(it, project) }
}
