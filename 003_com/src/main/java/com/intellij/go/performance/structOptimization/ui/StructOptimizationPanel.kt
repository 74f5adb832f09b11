package com.intellij.go.performance.structOptimization.ui

import com.intellij.analysis.AnalysisScope
import com.intellij.codeInspection.ex.InspectionProfileImpl
import com.intellij.codeInspection.ex.InspectionToolWrapper
import com.intellij.codeInspection.ex.createSimple
import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.go.performance.structOptimization.statistics.GoStructOptimizationUsageCollector
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.profile.codeInspection.InspectionProfileManager
import java.awt.BorderLayout
import javax.swing.JPanel

private val LOG: Logger = logger<StructOptimizationPanel>()

/**
 * Root panel of the Struct Optimization tool window.
 * Keeps a single child: [ZeroStatePanel], whose analyze callback starts
 * a bulk run of the struct layout inspection over the chosen scope.
 */
class StructOptimizationPanel(
  private val project: Project,
  private val toolWindow: ToolWindow,
  parentDisposable: Disposable,
) : JPanel(BorderLayout()) {

  init {
    add(ZeroStatePanel(project, ::onAnalyze, parentDisposable), BorderLayout.CENTER)
  }

  private fun onAnalyze(analysisScope: AnalysisScope, scopeKind: GoStructOptimizationUsageCollector.AnalysisScopeKind) {
    // The `GoStructLayout` wrapper from the current profile is wrapped in a
    // simple profile that contains only this inspection.
    val rootProfile: InspectionProfileImpl = InspectionProfileManager.getInstance(project).currentProfile
    // Null when the inspection id is absent from the current profile.
    val wrapper: InspectionToolWrapper<*, *>? = rootProfile.getInspectionTool("GoStructLayout", project)
    if (wrapper == null) {
      // Log + notify only; the bulk run is not started.
      LOG.warn("Inspection GoStructLayout is not registered in profile '${rootProfile.name}'; cannot start bulk analysis")
      @Suppress("DialogTitleCapitalization")
      NotificationGroupManager.getInstance()
        .getNotificationGroup("Go Optimization")
        .createNotification(
          GoPerformanceBundle.message("go.struct.optimization.error.inspection.not.registered"),
          NotificationType.ERROR,
        )
        .notify(project)
      // Without the wrapper no profile can be built, so the run stops here.
      return
    }
    // The profile holds only this one wrapper, so doInspections runs just the struct layout
    // inspection.
    val profile = createSimple(
      GoPerformanceBundle.message("go.struct.optimization.profile.name"),
      project,
      listOf(wrapper),
    )

    // A new context per analyze click, so saved options and cached presentations never carry over
    // between runs.
    val context: StructOptimizationContext = StructOptimizationContext.create(project, toolWindow)
    // Set before doInspections so the run uses the single-inspection profile rather than the
    // project profile.
    context.setExternalProfile(profile)
    GoStructOptimizationUsageCollector.logBulkAnalysisStarted(project, scopeKind)
    context.doInspections(analysisScope)
  }
}
