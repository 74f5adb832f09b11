/*
 * Offers a quick fix that reorders a struct's fields according to the layout analysis. It finds
 * the type spec enclosing the problem element, requires a struct type, and analyzes its layout for
 * the target's sizes. It then reorders the fields inside a PSI update. It refuses with an error
 * when the struct is built by a positional literal somewhere, and it does nothing when any lookup
 * or the analysis fails.
 */
package com.selradex.inspections.structlayout

import com.selradex.i18n.GoBundle
import com.selradex.psi.GoStructType
import com.selradex.psi.GoTypeSpec
import com.intellij.codeInsight.intention.preview.IntentionPreviewUtils
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.modcommand.ModCommand
import com.intellij.modcommand.ModCommandQuickFix
import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiTreeUtil

class GoUpdateStructLayoutQuickFix(private val structName: String) : ModCommandQuickFix() {

  override fun getFamilyName(): String = GoBundle.message("go.fix.update.struct.layout")

  override fun getName(): String = GoBundle.message("go.fix.update.struct.layout.name", structName)

  override fun perform(project: Project, descriptor: ProblemDescriptor): ModCommand {
    val anchor = descriptor.psiElement ?: return ModCommand.nop()
    val typeSpec = PsiTreeUtil.getParentOfType(anchor, GoTypeSpec::class.java) ?: return ModCommand.nop()
    val structType = typeSpec.specType.type as? GoStructType ?: return ModCommand.nop()
    // Positional composite literals depend on field order, so reordering would change their
    // meaning; the usage search is skipped for preview elements.
    if (!IntentionPreviewUtils.isPreviewElement(typeSpec) &&
        GoStructLayoutLiteralUsages.isConstructedByPositionalLiteral(typeSpec)) {
      return ModCommand.error(GoBundle.message("go.fix.update.struct.layout.blocked", structName))
    }
    // The analysis runs on the original struct, and its result is then applied to the copy inside
    // the update.
    val result = GoStructLayoutAnalyzer.analyze(structType, GoSizesForTarget.forContext(typeSpec), typeSpec)
                 ?: return ModCommand.nop()
    return ModCommand.psiUpdate(typeSpec) { ts ->
      val ctx = ts.specType.type as? GoStructType ?: return@psiUpdate
      GoStructLayoutReorderer.reorder(project, ctx, result)
    }
  }
}
