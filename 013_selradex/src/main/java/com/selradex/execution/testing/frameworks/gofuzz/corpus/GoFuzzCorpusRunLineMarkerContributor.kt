/*
 * Shows a run icon in the gutter on the header token of a fuzz corpus file, offering the run
 * executor actions. getInfo first requires that the header's parent has no previous sibling and
 * that the module's SDK supports fuzzing, and only then calls fuzzTargetMatchesBuildTarget. That
 * method locates the package directory from the corpus file's directory hierarchy and checks the
 * test files there that declare the fuzz function.
 */
package com.selradex.execution.testing.frameworks.gofuzz.corpus

import com.selradex.execution.testing.GoTestFinder
import com.selradex.execution.testing.frameworks.gofuzz.GoFuzzTestDataDirectoryHierarchy
import com.selradex.i18n.GoBundle
import com.selradex.psi.GoFile
import com.selradex.sdk.GoSdkService
import com.selradex.util.GoUtil
import com.intellij.execution.lineMarker.ExecutorAction
import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.DumbAware
import com.intellij.psi.PsiElement
import com.intellij.psi.util.elementType
import java.util.function.Function

class GoFuzzCorpusRunLineMarkerContributor : RunLineMarkerContributor(), DumbAware {
  private val TOOLTIP_PROVIDER = Function<PsiElement, String> { _ -> GoBundle.message("go.test.run.fuzzing.tooltip") }

  override fun getInfo(element: PsiElement): Info? {
    if (element.elementType == GoFuzzCorpusToken.HEADER &&
        element.parent.prevSibling == null &&
        GoSdkService.getInstance(element.project).getSdk(GoUtil.module(element)).supportsFuzzing() &&
        fuzzTargetMatchesBuildTarget(element)) {
      return Info(AllIcons.RunConfigurations.TestState.Run, ExecutorAction.getActions(0), TOOLTIP_PROVIDER)
    }
    return null
  }

  private fun fuzzTargetMatchesBuildTarget(element: PsiElement): Boolean {
    // When the file, the hierarchy or the package directory cannot be resolved, the marker is
    // still shown rather than hidden.
    val corpusFile = element.containingFile?.virtualFile ?: return true
    val hierarchy = GoFuzzTestDataDirectoryHierarchy.create(corpusFile) ?: return true
    val packageDir = element.manager.findDirectory(hierarchy.packageDir) ?: return true
    val fuzzFuncName = hierarchy.fuzzFuncNameDir.name

    var declaringFileFound = false
    for (file in packageDir.files) {
      if (file !is GoFile || !GoTestFinder.isTestFile(file)) {
        continue
      }
      if (file.getFunctions(fuzzFuncName).isNotEmpty()) {
        declaringFileFound = true
        // One declaring file that matches the build target is enough; declaring files that don't
        // match only record that a declaration exists.
        if (GoUtil.matchedForModuleBuildTarget(file, GoUtil.module(file))) {
          return true
        }
      }
    }

    // If no declaring file was found, assume the fuzz target matches.
    return !declaringFileFound
  }
}
