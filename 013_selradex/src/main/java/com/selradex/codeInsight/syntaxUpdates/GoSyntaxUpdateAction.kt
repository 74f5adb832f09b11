package com.selradex.codeInsight.syntaxUpdates

import com.selradex.inspections.modernizer.GoSyntaxUpdateInspection
import com.selradex.inspections.modernizer.GoSyntaxUpdateQuickFix
import com.selradex.psi.GoFile
import com.selradex.statistics.GoSyntaxUpdateUsageCollector
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.ide.host.PluginDescriptors
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys

/**
 * Updates the obsolete syntax of the file in the event: runs every registered syntax-update inspection on it and applies
 * the syntax-update fixes they offer. [fromCodeVision] tells the click came from the code vision lens.
 */
class GoSyntaxUpdateAction(private val fromCodeVision: Boolean = false) : AnAction() {
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = e.getData(CommonDataKeys.PSI_FILE) is GoFile
  }

  override fun actionPerformed(e: AnActionEvent) {
    val file = e.getData(CommonDataKeys.PSI_FILE) as? GoFile ?: return
    val project = e.project ?: file.project
    if (fromCodeVision) GoSyntaxUpdateUsageCollector.logWhatsNewCodeVisionClicked()
    val manager = InspectionManager.getInstance(project)
    val descriptors = PluginDescriptors.extensions("com.intellij.localInspection")
      .filter { it is GoSyntaxUpdateInspection && it is LocalInspectionTool }
      .flatMap { (it as LocalInspectionTool).processFile(file, manager) }
    for (descriptor in descriptors) {
      descriptor.fixes.orEmpty().filter { it is GoSyntaxUpdateQuickFix }.forEach { it.applyFix(project, descriptor) }
    }
    GoSyntaxUpdateUsageCollector.logQuickfixApplied(true, descriptors.size)
  }
}
