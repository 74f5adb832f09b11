/*
 * Builds a split view with a list of performance tools on the left and a card-switched content
 * area on the right. Each of the three tools wraps its real component and an empty state in a
 * GoPerformanceWelcomeScreenAwarePanel and becomes a PerformanceTool entry. Every entry's
 * component is added as a card under its name. Selecting an entry in the list shows that card and
 * logs the section. The first entry is selected during construction, so a tool is visible and
 * logged as soon as the panel exists.
 */
package com.intellij.go.performance

import com.selradex.GoIcons
import com.intellij.go.performance.escapeAnalysis.toolwindow.GoEscapeAnalysisToolWindowPanel
import com.intellij.go.performance.profiler.GoProfilerSnapshotSource
import com.intellij.go.performance.profiler.main.GoProfilerPanel
import com.intellij.go.performance.profiler.main.createHasProfileHistoryProperty
import com.intellij.go.performance.profiler.profiles.GoProfilerDumpManager
import com.intellij.go.performance.structOptimization.ui.StructOptimizationPanel
import com.intellij.icons.AllIcons
import com.intellij.ide.dnd.DnDManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.CardLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.ListSelectionModel

/**
 * The project, tool window and parent disposable are passed to the inner tool panels. The tool
 * window is used only by the struct optimization panel.
 */
internal class GoPerformancePanel(
    project: Project,
    toolWindow: ToolWindow,
    parentDisposable: Disposable,
) : JPanel(BorderLayout()) {

    /**
     * CardLayout shows cards by the name they were added under, so each tool needs a distinct name
     * for the list to reach its card.
     */
    private val contentPanel = JPanel(CardLayout())

    init {
        val tools = buildList {
            // The profiler panel is built only when the wrapper calls this factory. Each instance
            // it creates is registered with parentDisposable and is disposed along with it.
            val pprofPanelInnerProvider: () -> JComponent = {
                GoProfilerPanel(project).apply {
                    Disposer.register(parentDisposable, this)
                }
            }
            // If the chooser returns null, for example when the user cancels, nothing happens.
            // Otherwise the dump is opened and tagged with the import-action source.
            val importProfile: () -> Unit = {
                val file = GoProfilerDumpManager.chooseProfilerSnapshot(project)
                if (file != null) {
                    GoProfilerDumpManager.openDump(project, file.toNioPath(), false, source = GoProfilerSnapshotSource.IMPORT_ACTION)
                }
            }
            // Only the pprof empty state gets an import callback, a recent-profiles panel factory
            // and a history-property factory. Both factories tie what they create to
            // parentDisposable.
            val pprofPanel = GoPerformanceWelcomeScreenAwarePanel(
                project,
                pprofPanelInnerProvider,
                GoPerformanceEmptyState(
                    title = GoPerformanceBundle.message("go.performance.empty.pprof.title"),
                    description = GoPerformanceBundle.message(
                        "go.performance.empty.pprof.description",
                        "<a href=\"https://blog.example/go/profiling-guide/\">" +
                            GoPerformanceBundle.message("go.performance.empty.pprof.guide.link") + "</a>",
                    ),
                    onImport = importProfile,
                    recentsProvider = {
                        GoProfilerPanel.createProfilerRecentsPanel(
                            project,
                            parentDisposable,
                            GoPerformanceBundle.message("go.performance.empty.recent.profiles.title"),
                            GoPerformanceBundle.message("go.performance.empty.recent.profiles.hint"),
                        )
                    },
                    hasHistoryProvider = {
                        createHasProfileHistoryProperty(project, parentDisposable)
                    },
                )
            ).apply {
                // Profile files can be dropped onto the pprof panel to open them
                DnDManager.getInstance().registerTarget(ProfileDropTarget(project, this@GoPerformancePanel), this)
            }
            add(
                PerformanceTool(
                    GoPerformanceBundle.message("go.performance.tool.pprof"),
                    AllIcons.Toolwindows.ToolWindowProfiler,
                    pprofPanel,
                    GoPerformanceToolSection.PROFILING_WITH_PPROF
                )
            )

            // The escape analysis empty state has only a title and description, so it offers no
            // import or recents.
            val escapeAnalysisPanel = GoPerformanceWelcomeScreenAwarePanel(
                project,
                { GoEscapeAnalysisToolWindowPanel(project, parentDisposable) },
                GoPerformanceEmptyState(
                    title = GoPerformanceBundle.message("go.performance.empty.escape.title"),
                    description = GoPerformanceBundle.message("go.performance.empty.escape.description"),
                )
            )
            add(
                PerformanceTool(
                    GoPerformanceBundle.message("go.performance.tool.escape.analysis"),
                    GoIcons.ESCAPE_ANALYSIS_TOOL_WINDOW,
                    escapeAnalysisPanel,
                    GoPerformanceToolSection.ESCAPE_ANALYSIS
                )
            )

            // The struct optimization panel is the only tool that needs the tool window.
            val structsPanel = GoPerformanceWelcomeScreenAwarePanel(
                project,
                { StructOptimizationPanel(project, toolWindow, parentDisposable) },
                GoPerformanceEmptyState(
                    title = GoPerformanceBundle.message("go.performance.empty.structs.title"),
                    description = GoPerformanceBundle.message("go.performance.empty.structs.description"),
                )
            )
            add(
                PerformanceTool(
                    GoPerformanceBundle.message("go.performance.tool.structs"),
                    AllIcons.Toolwindows.ToolWindowStructure,
                    structsPanel,
                    GoPerformanceToolSection.STRUCT_OPTIMIZATION
                )
            )
        }

        // Cards are added in list order, so list index 0 matches the first card CardLayout shows
        // by default.
        tools.forEach {
            contentPanel.add(it.component, it.name)
        }

        val toolList = JBList(tools).apply {
            selectionMode = ListSelectionModel.SINGLE_SELECTION
            cellRenderer = ToolCellRenderer()
            border = JBUI.Borders.empty(10, 4)

            // Intermediate events, such as those during a mouse drag, are skipped. This makes
            // switching cards and logging happen once per settled selection.
            addListSelectionListener {
                if (!it.valueIsAdjusting) {
                    // selectedValue is null when the selection is cleared. The safe cast then
                    // returns early instead of showing a card.
                    val selected = selectedValue as? PerformanceTool ?: return@addListSelectionListener
                    (contentPanel.layout as CardLayout).show(contentPanel, selected.name)
                    logToolsSectionShown(project, selected.section)
                }
            }

            // The listener is registered before this assignment, so it fires here, shows the first
            // card and logs its section during construction.
            selectedIndex = 0
        }

        // Passing false puts the two parts side by side, and 0.15f gives the tool list about 15%
        // of the width.
        val splitter = OnePixelSplitter(false, 0.15f).apply {
            firstComponent = JBScrollPane(toolList).apply {
                border = JBUI.Borders.empty()
            }
            secondComponent = contentPanel
        }

        add(splitter, BorderLayout.CENTER)
    }
}
