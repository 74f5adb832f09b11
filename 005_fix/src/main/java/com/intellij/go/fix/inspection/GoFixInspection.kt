package com.intellij.go.fix.inspection

import com.selradex.inspections.modernizer.GoSyntaxUpdateInspection
import com.selradex.psi.GoFile
import com.selradex.sdk.GoSdkService
import com.selradex.sdk.GoSdkVersion
import com.intellij.codeInspection.GlobalInspectionContext
import com.intellij.codeInspection.GlobalSimpleInspectionTool
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemDescriptionsProcessor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.go.fix.execution.GoFixPass
import com.intellij.go.fix.model.GoAnalysisOffsetMapper
import com.intellij.modcommand.ModCommandAction
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile

/**
 * Batch "Inspect Code" counterpart of [GoFixExternalAnnotator] for one pass: reports the diagnostics that
 * [GoFixGlobalInspectionContext] collected for the file before the run; subclasses only choose the pass.
 */
abstract class GoFixInspection(val pass: GoFixPass) : GlobalSimpleInspectionTool(), GoSyntaxUpdateInspection {
  override fun checkFile(
    file: PsiFile,
    manager: InspectionManager,
    problemsHolder: ProblemsHolder,
    globalContext: GlobalInspectionContext,
    problemDescriptionsProcessor: ProblemDescriptionsProcessor,
  ) {
    if (!isGoFixProcessableFile(file)) return
    // Without the run's extension `go fix` never ran, so there is nothing to report.
    val context = globalContext.getExtension(GoFixGlobalInspectionContext.ID) ?: return
    val virtualFile = file.virtualFile ?: return
    val diagnostics = context.getResults(pass)[virtualFile].orEmpty()
    if (diagnostics.isEmpty()) return
    val document = PsiDocumentManager.getInstance(file.project).getDocument(file) ?: return
    val offsetMapper = GoAnalysisOffsetMapper(document.charsSequence)
    GoFixDiagnosticConverter.toProblemDescriptors(file, document, offsetMapper, diagnostics, manager, pass)
      .forEach(problemsHolder::registerProblem)
  }

  override fun createFixAllAction(file: GoFile): ModCommandAction = GoFixAllSuggestedFixesAction(file, pass)

  companion object {
    /**
     * A Go source file of a project module (not of the SDK) whose SDK is Go 1.26 or newer, the first release whose
     * `go fix` runs the analysis passes with `-json`.
     */
    fun isGoFixProcessableFile(file: PsiFile): Boolean {
      val goFile = file as? GoFile ?: return false
      if (goFile.isInSdk) return false
      val virtualFile = goFile.virtualFile ?: return false
      val module = ModuleUtilCore.findModuleForFile(virtualFile, goFile.project) ?: return false
      return GoSdkService.getInstance(goFile.project).getSdk(module).majorVersion.isAtLeast(GoSdkVersion.GO_1_26)
    }
  }
}

/**
 * The inspection class of [pass], under which its quick fixes report; the base class for passes without their own
 * inspection.
 */
internal fun reportingInspectionClass(pass: GoFixPass): Class<out GoFixInspection> = when (pass) {
  GoFixPass.ANY -> GoFixAnyInspection::class.java
  GoFixPass.ATOMIC_TYPES -> GoFixAtomicTypesInspection::class.java
  GoFixPass.BUILD_TAG -> GoFixBuildTagInspection::class.java
  GoFixPass.EMBED_LIT -> GoFixEmbedLitInspection::class.java
  GoFixPass.ERRORS_AS_TYPE -> GoFixErrorsAsTypeInspection::class.java
  GoFixPass.FOR_VAR -> GoFixForVarInspection::class.java
  GoFixPass.HOST_PORT -> GoFixHostPortInspection::class.java
  GoFixPass.TESTING_CONTEXT -> GoFixTestingContextInspection::class.java
  GoFixPass.UNSAFE_FUNCS -> GoFixUnsafeFuncsInspection::class.java
  GoFixPass.WAIT_GROUP -> GoFixWaitGroupInspection::class.java
  else -> GoFixInspection::class.java
}
