package com.selradex.codeInsight.syntaxUpdates

import com.selradex.inspections.modernizer.ExcludableFixAllAction
import com.selradex.inspections.modernizer.GoSyntaxUpdateInspection
import com.selradex.inspections.modernizer.problemTextRange
import com.selradex.psi.GoFile
import com.selradex.statistics.GoSyntaxUpdateUsageCollector
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ex.InspectionToolWrapper
import com.intellij.codeInspection.ui.InspectionNode
import com.intellij.codeInspection.ui.InspectionResultsView
import com.intellij.codeInspection.ui.ProblemDescriptionNode
import com.intellij.modcommand.ActionContext
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.util.TextRange
import com.intellij.profile.codeInspection.InspectionProjectProfileManager
import com.intellij.util.ui.tree.TreeUtil
import javax.swing.tree.TreeNode

/**
 * Updates the obsolete syntax of the file in the event: applies the fix-all of every syntax-update inspection the
 * project's profile enables, leaving out the problems excluded in the results view the action is invoked from.
 * [fromCodeVision] tells the click came from the code vision lens.
 */
class GoSyntaxUpdateAction(private val fromCodeVision: Boolean = false) : AnAction() {
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = e.getData(CommonDataKeys.PSI_FILE) is GoFile
  }

  override fun actionPerformed(e: AnActionEvent) {
    val file = e.getData(CommonDataKeys.PSI_FILE) as? GoFile ?: return
    val project = e.project ?: file.project
    if (fromCodeVision) GoSyntaxUpdateUsageCollector.logWhatsNewCodeVisionClicked()
    val view = e.getData(InspectionResultsView.DATA_KEY)
    var applied = 0
    for (wrapper in InspectionProjectProfileManager.getInstance(project).currentProfile.getEnabledTools(project)) {
      val inspection = wrapper.tool as? GoSyntaxUpdateInspection ?: continue
      val action = inspection.createFixAllAction(file)
      if (action is ExcludableFixAllAction) {
        action.setExcludedRanges(excludedRanges(view, wrapper, file))
        action.setSuppressedChecker(inspection::isSuppressedFor)
      }
      if (action.perform(ActionContext.from(file, 0)).execute() == null) applied++
    }
    GoSyntaxUpdateUsageCollector.logQuickfixApplied(true, applied)
  }

  /** The ranges of [wrapper]'s problems in [file] that are excluded in [view]. */
  private fun excludedRanges(view: InspectionResultsView?, wrapper: InspectionToolWrapper<*, *>, file: GoFile): Set<TextRange> {
    val root = view?.tree?.model?.root as? TreeNode ?: return emptySet()
    return TreeUtil.treeNodeTraverser(root).filter(InspectionNode::class.java)
      .filter { it.toolWrapper.shortName == wrapper.shortName }
      .flatMap { TreeUtil.treeNodeTraverser(it).filter(ProblemDescriptionNode::class.java) }
      .filter { it.isExcluded }
      .mapNotNull { (it.descriptor as? ProblemDescriptor)?.takeIf { d -> d.psiElement?.containingFile == file }?.problemTextRange() }
      .toSet()
  }
}
