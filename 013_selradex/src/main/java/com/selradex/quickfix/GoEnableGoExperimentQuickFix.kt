/*
 * A quick fix that turns on one named experiment in the settings of the module that holds the
 * problem's element.
 */
package com.selradex.quickfix

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.selradex.i18n.GoBundle
import com.selradex.project.GoModuleSettings
import com.selradex.util.GoUtil

/**
 * Enables a GOEXPERIMENT for the module of the problem's file.
 */
class GoEnableGoExperimentQuickFix(private val experiment: String) : LocalQuickFix {
  override fun getFamilyName(): String = GoBundle.message("go.fix.enable.experiment", experiment)

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    // Without a module for the element, the fix silently does nothing.
    val module = GoUtil.module(descriptor.psiElement) ?: return
    GoModuleSettings.getInstance(module).enableExperiment(experiment)
  }
}
