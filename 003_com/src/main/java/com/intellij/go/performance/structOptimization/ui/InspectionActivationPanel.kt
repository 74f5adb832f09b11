package com.intellij.go.performance.structOptimization.ui

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.codeInspection.InspectionProfile
import com.intellij.codeInspection.ex.EditInspectionToolsSettingsAction
import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.go.performance.structOptimization.statistics.GoStructOptimizationUsageCollector
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.profile.ProfileChangeAdapter
import com.intellij.profile.codeInspection.InspectionProfileManager
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.InlineBanner
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.Alarm
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * Panel in the struct optimization dock tab that lets the user enable or disable the inline
 * `GoStructLayout` inspection directly from the tool window.
 *
 * The checkbox reflects the current inspection profile and follows profile changes.
 *
 * Post-activation: a success [InlineBanner] appears below the checkbox and auto-dismisses after
 * a short toast window, leaving only the checkbox.
 */
internal class InspectionActivationPanel(
  private val project: Project,
  parentDisposable: Disposable,
) : JPanel(BorderLayout()) {

  /**
   * Bound to parentDisposable, so a pending banner dismissal is dropped when the panel is
   * disposed.
   */
  private val alarm = Alarm(Alarm.ThreadToUse.SWING_THREAD, parentDisposable)
  private val checkBox = JBCheckBox(GoPerformanceBundle.message("go.struct.optimization.zero.state.inspection.enable"))
  private val contentPanel = JPanel(BorderLayout())

  init {
    getAccessibleContext().accessibleName = GoPerformanceBundle.message("go.struct.optimization.a11y.activation.panel")

    val headerPanel = panel {
      zeroStateHeader(
        title = GoPerformanceBundle.message("go.struct.optimization.zero.state.inspection.title"),
        subtitle = GoPerformanceBundle.message("go.struct.optimization.zero.state.inspection.description.with.link"),
        subtitleAction = {
          val profile = InspectionProfileManager.getInstance(project).currentProfile
          EditInspectionToolsSettingsAction.editToolSettings(project, profile, INSPECTION_SHORT_NAME)
        },
      )
    }
    add(headerPanel, BorderLayout.NORTH)

    // Initial state comes from the profile; afterwards the profile listener keeps it in sync.
    checkBox.isSelected = isInspectionEnabled()
    checkBox.addActionListener {
      GoStructOptimizationUsageCollector.logInspectionToggleClicked(project, checkBox.isSelected)
      if (checkBox.isSelected) activateInspection() else deactivateInspection()
    }

    // The connection lives as long as parentDisposable, so the listener is removed with the panel.
    project.messageBus.connect(parentDisposable).subscribe(ProfileChangeAdapter.TOPIC, object : ProfileChangeAdapter() {
      override fun profileChanged(profile: InspectionProfile) {
        val enabled = isInspectionEnabled()
        // Only writes on a real mismatch; setting isSelected programmatically does not fire the
        // action listener, so this never re-logs or re-toggles.
        if (checkBox.isSelected != enabled) {
          checkBox.isSelected = enabled
        }
      }
    })

    showCheckbox()
    add(contentPanel, BorderLayout.CENTER)
  }

  fun isCheckboxSelected(): Boolean = checkBox.isSelected

  /** Replaces the panel body; header above stays untouched. */
  private fun showContent(component: JComponent) {
    contentPanel.removeAll()
    contentPanel.add(component, BorderLayout.NORTH)
    contentPanel.revalidate()
    contentPanel.repaint()
  }

  private fun showCheckbox() {
    showContent(checkBox)
  }

  private fun showActivating() {
    // Disabled while waiting for smart mode so repeated clicks cannot queue more activations;
    // the smart-mode callback re-enables it.
    checkBox.isEnabled = false
    showCheckbox()
  }

  /**
   * Shows a success InlineBanner below the still-visible checkbox. The panel top padding keeps
   * the banner card from touching the checkbox. Auto-dismisses after [TOAST_DURATION_MS].
   */
  private fun showSuccessBanner() {
    checkBox.isEnabled = true

    val banner = InlineBanner(GoPerformanceBundle.message("go.struct.optimization.inspection.activated"), EditorNotificationPanel.Status.Success)
    banner.showCloseButton(true)
    banner.setCloseAction { showCheckbox() }
    val bannerWithGap = JPanel(BorderLayout()).apply {
      border = JBUI.Borders.emptyTop(12)
      add(banner, BorderLayout.NORTH)
    }

    val combined = JPanel(BorderLayout()).apply {
      add(checkBox, BorderLayout.NORTH)
      add(bannerWithGap, BorderLayout.CENTER)
    }
    showContent(combined)

    // Cancels an earlier dismissal so that a second activation gets the full TOAST_DURATION_MS of
    // 3000 ms.
    alarm.cancelAllRequests()
    alarm.addRequest({
      // The request may run after the panel was removed from its window; skip the UI update then.
      if (isDisplayable) {
        showCheckbox()
      }
    }, TOAST_DURATION_MS)
  }

  private fun isInspectionEnabled(): Boolean {
    val tool = InspectionProfileManager.getInstance(project).currentProfile
      .getToolsOrNull(INSPECTION_SHORT_NAME, project)
    return tool?.isEnabled ?: false
  }

  private fun activateInspection() {
    showActivating()
    // Applied once indexing is finished; skipped if the checkbox was unchecked in the meantime.
    DumbService.getInstance(project).runWhenSmart {
      checkBox.isEnabled = true
      // The user may have unchecked the box while indexing ran; then the profile must not be
      // enabled.
      if (!checkBox.isSelected) return@runWhenSmart
      val applied = setInspectionEnabled(true)
      // If applied but the panel is no longer displayable, the banner is skipped.
      if (applied && isDisplayable) {
        showSuccessBanner()
      } else if (!applied) {
        checkBox.isSelected = false
        showCheckbox()
      }
    }
  }

  private fun deactivateInspection() {
    // The result is ignored: with no tool in the profile, the checkbox still returns to its plain
    // view.
    setInspectionEnabled(false)
    showCheckbox()
  }

  private fun setInspectionEnabled(enabled: Boolean): Boolean {
    val profileManager = InspectionProfileManager.getInstance(project)
    val profile = profileManager.currentProfile
    // Returns false without touching the profile, which lets activateInspection fall back to the
    // plain checkbox.
    if (profile.getToolsOrNull(INSPECTION_SHORT_NAME, project) == null) return false

    profile.modifyProfile { model ->
      model.setToolEnabled(INSPECTION_SHORT_NAME, enabled, project)
    }
    // Re-run highlighting so the changed setting takes effect.
    DaemonCodeAnalyzer.getInstance(project).restart("GoStructLayout toggle")
    return true
  }

  companion object {
    private val INSPECTION_SHORT_NAME: String = "GoStructLayout"
    private const val TOAST_DURATION_MS = 3000
  }
}
