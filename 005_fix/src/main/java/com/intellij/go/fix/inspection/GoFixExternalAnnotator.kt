/*
 * Shows the diagnostics of one fix pass as editor annotations. collectInformation gates on project
 * trust and file eligibility. doAnnotate then waits for the GoFixService result for the pass and
 * flattens the diagnostics of every pass in that output. apply turns each diagnostic into an
 * annotation with quick fixes. Severity, text attributes and suppression all come from the current
 * profile entry that carries the pass's short name, which is also the paired batch inspection
 * name.
 */
package com.intellij.go.fix.inspection

import com.selradex.highlighting.GoSeveritiesProvider
import com.selradex.psi.GoFile
import com.selradex.util.GoProjectTrustUtil
import com.intellij.codeInsight.daemon.HighlightDisplayKey
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.go.fix.execution.GoFixPass
import com.intellij.go.fix.execution.GoFixService
import com.intellij.go.fix.model.GoAnalysisDiagnostic
import com.intellij.go.fix.model.GoAnalysisOffsetMapper
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.ExternalAnnotator
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.profile.codeInspection.InspectionProjectProfileManager
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile

abstract class GoFixExternalAnnotator(
  val pass: GoFixPass,
) : ExternalAnnotator<PsiFile, List<GoAnalysisDiagnostic>>() {
  internal val externalSourceProblemGroup: GoFixExternalSourceProblemGroup = GoFixExternalSourceProblemGroup(pass)

  override fun getPairedBatchInspectionShortName(): String = pass.shortName()

  override fun collectInformation(psiFile: PsiFile): PsiFile? =
    psiFile.takeIf {
      // Both checks must hold; the file check suspends, so it runs blocking but cancellable.
      GoProjectTrustUtil.isGoToolingExecutionAllowed(it.project) &&
        runBlockingCancellable { GoFixInspection.isGoFixProcessableFile(it) }
    }

  override fun doAnnotate(file: PsiFile?): List<GoAnalysisDiagnostic>? {
    val goFile = (file as? GoFile) ?: return null
    val vFile = goFile.virtualFile ?: return null
    val result = GoFixService.getInstance(goFile.project).getResult(pass, vFile)
    // Blocks the annotation thread until the service's deferred result completes; cancelling the
    // highlighting aborts the wait.
    val output = runBlockingCancellable { result.await() }
    return output.passes.values.flatten()
  }

  override fun apply(psiFile: PsiFile, annotationResult: List<GoAnalysisDiagnostic>?, holder: AnnotationHolder) {
    val diagnostics = annotationResult ?: return
    val document = PsiDocumentManager.getInstance(psiFile.project).getDocument(psiFile) ?: return
    // Without a registered key for the short name nothing is annotated, since the severity and fix
    // registration depend on it.
    val key = HighlightDisplayKey.find(pass.shortName()) ?: return
    val profile = InspectionProjectProfileManager.getInstance(psiFile.project).getCurrentProfile()
    val inspection = profile.getUnwrappedTool(pass.shortName(), psiFile)
    val severity = profile.getErrorLevel(key, psiFile).getSeverity()
    // Falls back to GoSeveritiesProvider's syntax-update attributes when the profile gives none
    // for this key.
    val textAttributesKey = profile.getEditorAttributesKey(key, null, psiFile.project)
      ?: GoSeveritiesProvider.SYNTAX_UPDATE_ATTRIBUTES
    val offsetMapper = GoAnalysisOffsetMapper(document.charsSequence)
    for (diagnostic in diagnostics) {
      val range = diagnostic.diagnosticRange(psiFile, document) ?: continue
      val element = GoFixDiagnosticConverter.problemElement(psiFile, range)
      // Suppressed elements are skipped; when no element resolves, the annotation is still
      // created.
      if (element != null && inspection?.isSuppressedFor(element) == true) continue
      val message = GoFixDiagnosticConverter.message(diagnostic)
      var builder = holder.newAnnotation(severity, message)
        .range(range)
        .textAttributes(textAttributesKey)
        .problemGroup(externalSourceProblemGroup)
      for (fix in GoFixDiagnosticConverter.suggestedFixes(psiFile, diagnostic, document, offsetMapper, pass)) {
        // Each fix gets its own descriptor over the diagnostic range on the whole file, with
        // onTheFly set to true.
        val descriptor = InspectionManager.getInstance(psiFile.project).createProblemDescriptor(
          psiFile, range, message, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, true,
        )
        builder = builder.newLocalQuickFix(fix, descriptor).key(key).registerFix()
      }
      builder.create()
    }
  }
}
