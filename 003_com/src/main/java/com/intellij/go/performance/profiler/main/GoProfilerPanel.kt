/*
 * Builds the profiler tool window content: a side-by-side splitter whose left half lets the user
 * pick a run configuration, launch it under the GoLand profiler executor and see a live list of
 * profiled processes, and whose right half lists recent profile snapshots. The process list model
 * follows GoProfilerService through a listener. Each listener update is posted to the EDT on a
 * child coroutine scope of the service scope, and dispose cancels that scope. The recents panel
 * comes from a companion factory that takes its own parent disposable, and it reloads from
 * GoProfileHistory on import events and after its hide-all action. Clicking a process brings its
 * run content tab to the front by matching process handlers.
 */
package com.intellij.go.performance.profiler.main

import com.intellij.execution.runners.ExecutionUtil
import com.intellij.execution.ui.RunContentManager
import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.go.performance.profiler.GoProfilerLaunchPlace
import com.intellij.go.performance.profiler.GoProfilerSnapshotSource
import com.intellij.go.performance.profiler.main.settings.GoLandProfilerConfigurable
import com.intellij.go.performance.profiler.main.ui.GoProfilerDumpList
import com.intellij.go.performance.profiler.main.ui.GoProfilerProcessList
import com.intellij.go.performance.profiler.main.ui.GoRunConfigurationSelector
import com.intellij.go.performance.profiler.profiles.GoProfileHistory
import com.intellij.go.performance.profiler.profiles.GoProfileHistoryEntry
import com.intellij.go.performance.profiler.profiles.GoProfilerDumpManager
import com.intellij.go.performance.profiler.statistics.logProfilerLaunchedFrom
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.platform.util.coroutines.childScope
import com.intellij.profiler.DefaultProfilerExecutorGroup
import com.intellij.ui.CollectionListModel
import com.intellij.ui.JBColor
import com.intellij.ui.JBSplitter
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.ui.JBUI

import java.awt.BorderLayout

import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class GoProfilerPanel(private val project: Project) : JPanel(BorderLayout()), Disposable {
    /**
     * A getter rather than a stored field, so the service is looked up again on every access.
     */
    private val profilerService get() = GoProfilerService.getInstance(project)
    /**
     * Button launches and listener updates run in this scope, so cancelling it in dispose drops
     * any pending EDT work after the panel is gone.
     */
    private val panelScope = profilerService.serviceScope.childScope("GoProfilerPanel")
    /**
     * Changed by listener coroutines on the EDT and filled once directly while the list is built.
     */
    internal val processListModel = CollectionListModel<GoLandProfilerProcess>()
    /**
     * Starts true; it makes the "no processes" comment row and the process list row show one at a
     * time.
     */
    internal val isProcessListEmptyProperty = AtomicBooleanProperty(true)

    init {
        // The false argument lays the halves out side by side, and 0.5f gives each half an equal
        // share.
        val splitter = JBSplitter(false, 0.5f).apply {
            dividerWidth = 1
            divider.background = JBColor.namedColor("EditorPane.splitBorder", JBColor.border())
        }
        splitter.firstComponent = createProcessListPanel()
        // The panel is passed as the parent disposable, so the recents listener is removed when
        // the panel is disposed.
        splitter.secondComponent = createProfilerRecentsPanel(project, this, GoPerformanceBundle.message("go.profiler.tool.window.recent.profiles"))
        add(splitter, BorderLayout.CENTER)
    }

    private fun createProcessListPanel(): JPanel = panel {
        // The list is built before the rows so that its listener is registered and its model is
        // seeded before the layout refers to it.
        val processList = createProcessList()

        row {
            label(GoPerformanceBundle.message("go.profiler.tool.window.choose.configuration"))
                .bold()
                .customize(UnscaledGaps(10, 10, 10, 10))
        }

        row {
            val configurationSelector = GoRunConfigurationSelector(project, this@GoProfilerPanel)
            val button = createRunWithProfilerButton(configurationSelector)

            cell(configurationSelector.comboBox)
                .customize(UnscaledGaps(0, 10, 10, 4))
            // The run button stays disabled while the selector reports it has no configurations.
            cell(button).enabledIf(configurationSelector.isEmpty.not())
        }

        row {
            browserLink(GoPerformanceBundle.message("go.profiler.tool.window.profiler.how.to.use.link"), "https://blog.jetbrains.com/go/2026/05/20/golang-profiling-guide/")
                .customize(UnscaledGaps(6, 10, 6, 0))
        }

        row {
            link(GoPerformanceBundle.message("go.profiler.tool.window.profiler.settings")) {
                ShowSettingsUtil.getInstance().showSettingsDialog(project, GoLandProfilerConfigurable::class.java)
            }.customize(UnscaledGaps(6, 10, 6, 0))
        }

        row {
            label(GoPerformanceBundle.message("go.profiler.tool.window.running.processes"))
                .bold()
                .customize(UnscaledGaps(10, 10, 4, 10))
        }

        row {
            comment(GoPerformanceBundle.message("go.profiler.tool.window.no.processes"))
                .customize(UnscaledGaps(10, 10, 10, 10))
        }.visibleIf(isProcessListEmptyProperty)

        row {
            // The resizable column and the resizable row let the process list take all the space
            // left below the fixed rows.
            scrollCell(processList).resizableColumn().align(Align.FILL).emptyBorders()
        }.resizableRow().visibleIf(isProcessListEmptyProperty.not())
    }

    private fun createRunWithProfilerButton(configurationSelector: GoRunConfigurationSelector): JButton {
        val button = JButton(GoPerformanceBundle.message("go.profiler.tool.window.run.with.profiler"), AllIcons.Actions.Profile)
        button.addActionListener {
            // Each early return in this listener ends the click silently, with no message to the
            // user.
            val selectedConfiguration = configurationSelector.selectedConfiguration ?: return@addActionListener

            val profilerGroup = DefaultProfilerExecutorGroup.getInstance() ?: return@addActionListener
            // Takes the first child executor whose registered settings state is a
            // GoLandProfilerState; if none is registered, the click does nothing.
            val goLandProfilerExecutor = profilerGroup.childExecutors().firstOrNull { executor ->
                profilerGroup.getRegisteredSettings(executor.id)?.state is GoLandProfilerState
            } ?: return@addActionListener

            // The launch place is logged only when the settings state has a configuration type id,
            // and it is logged before the run starts.
            profilerGroup.getRegisteredSettings(goLandProfilerExecutor.id)?.state?.configurationTypeId?.let {
                logProfilerLaunchedFrom(project, it, GoProfilerLaunchPlace.TW_START_PAGE)
            }

            // The run starts on the EDT inside panelScope, so a launch scheduled after disposal is
            // cancelled.
            panelScope.launch(Dispatchers.EDT) {
                ExecutionUtil.runConfiguration(selectedConfiguration, goLandProfilerExecutor)
            }
        }
        return button
    }

    private fun createProcessList(): JBList<GoLandProfilerProcess> {
        val list = GoProfilerProcessList.create(processListModel, this) { process -> activateProcessTab(process) }

        val listener = object : GoProfilerService.Listener {
            override fun onProcessAdded(process: GoLandProfilerProcess) {
                panelScope.launch(Dispatchers.EDT) {
                    // The contains check keeps a process that was already seeded from the
                    // active-process snapshot from being listed twice.
                    if (!processListModel.contains(process)) processListModel.add(process)
                    // Emptiness is recomputed after every change so that the comment row and the
                    // list row swap visibility.
                    isProcessListEmptyProperty.set(processListModel.isEmpty)
                }
            }

            override fun onProcessRemoved(process: GoLandProfilerProcess) {
                panelScope.launch(Dispatchers.EDT) {
                    processListModel.remove(process)
                    isProcessListEmptyProperty.set(processListModel.isEmpty)
                }
            }
        }

        // The panel is the disposable for this registration, so the listener is removed on
        // dispose.
        profilerService.addListener(listener, this)

        // The model is seeded after the listener is registered, so a process added or removed
        // around the snapshot is still reflected by a later listener event.
        for (process in profilerService.getActiveProcesses()) {
            processListModel.add(process)
        }
        // Sets the starting emptiness so the right row shows before any listener event arrives.
        isProcessListEmptyProperty.set(processListModel.isEmpty)

        return list
    }

    internal fun activateProcessTab(process: GoLandProfilerProcess) {
        val runContentManager = RunContentManager.getInstance(project)
        // Matches descriptors by identity of the process handler; if no run tab holds that
        // handler, or no tool window holds the descriptor, the method just returns.
        val descriptor = runContentManager.allDescriptors.firstOrNull { it.processHandler === process.processHandler } ?: return
        val toolWindow = runContentManager.getToolWindowByDescriptor(descriptor) ?: return
        // The descriptor is selected in the show callback, after the tool window has opened.
        toolWindow.show { runContentManager.selectRunContent(descriptor) }
    }

    override fun dispose() {
        // Only the coroutine scope is cancelled here; listeners registered with this panel as
        // their disposable are removed through that registration.
        panelScope.cancel()
    }

    companion object {
        /**
         * The hint adds a comment row under the title only when it is non-null.
         */
        internal fun createProfilerRecentsPanel(
            project: Project,
            parentDisposable: Disposable,
            @NlsContexts.Label title: String,
            @NlsContexts.DetailedDescription hint: String? = null,
        ): JComponent {
            val model = CollectionListModel<GoProfileHistoryEntry>()
            val dumpList = GoProfilerDumpList.create(project, model, GoProfilerSnapshotSource.RECENTS)
            dumpList.emptyText.text = GoPerformanceBundle.message("go.profiler.tool.window.no.recent.profiles")
            // Fills the model once straight away; later reloads come from import events and the
            // hide-all action.
            refreshRecentProfiles(model, project)

            GoProfilerService.getInstance(project).addListener(object : GoProfilerService.Listener {
                override fun onSnapshotImported() {
                    // The reload is posted with invokeLater so the Swing list model changes on the
                    // UI thread.
                    ApplicationManager.getApplication().invokeLater {
                        refreshRecentProfiles(model, project)
                    }
                }
            }, parentDisposable)

            return panel {
                row {
                    label(title)
                        .bold()
                        .customize(UnscaledGaps(10, 10, 4, 10))
                    // A popup group shown as a single "more" icon with its dropdown arrow hidden;
                    // its only entry is the hide-all action.
                    val group = DefaultActionGroup().apply {
                        isPopup = true
                        templatePresentation.icon = AllIcons.Actions.More
                        templatePresentation.putClientProperty(ActionUtil.HIDE_DROPDOWN_ICON, true)
                        add(HideAllFromRecentAction(project, model) { refreshRecentProfiles(model, project) })
                    }
                    // The popup group is wrapped in a second group so the toolbar shows it as one
                    // button that opens the menu.
                    val toolbar = ActionManager.getInstance()
                        .createActionToolbar("GoProfilerRecentsToolbar", DefaultActionGroup(group), true)
                        .apply {
                            // Making the dump list the target component gives the toolbar's
                            // actions their data context from that list.
                            targetComponent = dumpList
                            component.isOpaque = false
                        }
                    cell(toolbar.component).customize(UnscaledGaps(6, 0, 0, 6))
                }

                if (hint != null) {
                    row {
                        comment(hint).customize(UnscaledGaps(0, 10, 8, 10))
                    }
                }

                row {
                    scrollCell(dumpList).align(Align.FILL).emptyBorders()
                }.resizableRow()

                row {
                    button(GoPerformanceBundle.message("go.profiler.tool.window.import")) {
                        // If the user closes the file chooser without picking a file, nothing is
                        // opened.
                        val file = GoProfilerDumpManager.chooseProfilerSnapshot(project) ?: return@button
                        GoProfilerDumpManager.openDump(project, file.toNioPath(), singleUseDelete = false, source = GoProfilerSnapshotSource.IMPORT_ACTION)
                    }.customize(UnscaledGaps(8))
                }
            }
        }

        // Removes the border of the scroll pane that wraps the component
        private fun Cell<out JComponent>.emptyBorders(): Cell<out JComponent> = applyToComponent {
            // In a scroll pane the component sits inside a viewport, so its grandparent is the
            // pane; if that is not a JBScrollPane, the border is left as it is.
            val pane = parent.parent as? JBScrollPane
            pane?.border = JBUI.Borders.empty()
        }

        private fun refreshRecentProfiles(model: CollectionListModel<GoProfileHistoryEntry>, project: Project) {
            // Replaces the whole model with the history's current entries, dropping anything that
            // was shown before.
            model.replaceAll(GoProfileHistory.getInstance(project).getHistory())
        }

        private class HideAllFromRecentAction(
            private val project: Project,
            private val model: CollectionListModel<GoProfileHistoryEntry>,
            private val refresh: () -> Unit,
        ) : DumbAwareAction() {
            init {
                templatePresentation.text = GoPerformanceBundle.message("go.profiler.tool.window.menu.hide.all")
                templatePresentation.icon = AllIcons.Actions.Unshare
            }

            /**
             * Updates run on the EDT because update reads the Swing list model.
             */
            override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

            override fun actionPerformed(e: AnActionEvent) {
                // History is cleared and the local model reloaded first, then the service is
                // notified so other listeners learn the snapshots were hidden.
                GoProfileHistory.getInstance(project).clear()
                refresh()
                GoProfilerService.getInstance(project).notifySnapshotHidden()
            }

            override fun update(e: AnActionEvent) {
                // The action is disabled when the recents list is already empty.
                e.presentation.isEnabled = !model.isEmpty
            }
        }
    }
}
