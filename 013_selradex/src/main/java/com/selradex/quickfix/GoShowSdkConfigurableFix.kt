/*
 * A quick fix that opens the settings dialog at the page found by the Go SDK display name, so the
 * user can pick an SDK there.
 */
package com.selradex.quickfix

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.selradex.i18n.GoBundle

/**
 * Opens the Go SDK settings, to choose a newer SDK.
 */
class GoShowSdkConfigurableFix : LocalQuickFix {
  override fun getFamilyName(): String = GoBundle.message("go.fix.show.sdk.configurable")

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    ShowSettingsUtil.getInstance().showSettingsDialog(project, GoBundle.message("go.sdk.configurable.name"))
  }
}
