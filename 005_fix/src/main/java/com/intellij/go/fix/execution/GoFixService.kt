/*
 * Project service that runs the fix analysis for each package directory through a
 * GoPackageAnalysisCache and hands back outputs for each pass. A file is mapped to its package
 * directory. The cache then calls runGoFix with the requested passes and an overlay, and the
 * command output is split back into one entry per pass. It also counts fixable diagnostics over
 * the results the cache has already computed.
 */
package com.intellij.go.fix.execution

import com.selradex.analysis.cache.GoOverlay
import com.selradex.analysis.cache.GoPackageAnalysisCache
import com.selradex.sdk.GoSdkService
import com.intellij.go.fix.model.GoAnalysisPackageOutput
import com.intellij.openapi.application.runReadActionBlocking
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import java.nio.file.Path

@Service(Service.Level.PROJECT)
class GoFixService(private val project: Project, private val cs: CoroutineScope) {
  /**
   * The cache covers all passes and uses EMPTY as its default output.
   */
  private val cache = GoPackageAnalysisCache<GoFixPass, GoAnalysisPackageOutput>(project, cs, GoFixPass.All, GoAnalysisPackageOutput.EMPTY) { packagePath, passes, overlay ->
    runGoFix(packagePath, passes, overlay)
  }

  fun getResult(pass: GoFixPass, file: VirtualFile): Deferred<GoAnalysisPackageOutput> {
    // When a file has no package directory, the result is an already completed EMPTY, and the
    // cache is not consulted.
    val packagePath = createPackagePath(file) ?: return CompletableDeferred(GoAnalysisPackageOutput.EMPTY)
    return cache.getResult(packagePath, pass)
  }

  private suspend fun runGoFix(
    packagePath: Path,
    passes: Set<GoFixPass>,
    overlay: GoOverlay,
  ): Map<GoFixPass, GoAnalysisPackageOutput> {
    val args = GoFixArgs(passes = passes, packagePaths = setOf(packagePath))
    // An empty map is returned instead of entries for each pass when no module resolves or the
    // command yields null.
    val module = args.resolveModule(project) ?: return emptyMap()
    // The same major version is used to run the command and to look up pass names, so the names
    // match what was run.
    val goSdkVersion = GoSdkService.getInstance(project).getSdk(module).majorVersion
    val output = GoFixCommand.run(project, module, args, goSdkVersion, overlay) ?: return emptyMap()
    return GoFixPass.indexPackageOutput(output.flattenPackages(), passes, goSdkVersion)
  }

  private fun createPackagePath(file: VirtualFile): Path? {
    // Resolved inside a blocking read action, which holds the platform read lock.
    return runReadActionBlocking {
      goFixPackageDirectory(project, file)
    }
  }

  fun getCachedApplicableProblemCount(): Int {
    var count = 0
    cache.forEachComputedResult { resultsByPass ->
      resultsByPass.values.forEach { count += applicableProblemCount(it) }
    }
    return count
  }

  /**
   * A diagnostic counts once if any of its suggested fixes has edits. Fixes with [no edits] and
   * [one edit] give 1; a diagnostic with no fixes gives 0.
   */
  private fun applicableProblemCount(output: GoAnalysisPackageOutput): Int {
    return output.passes.values.sumOf { diagnostics ->
      diagnostics.count { diagnostic -> diagnostic.suggestedFixes.any { fix -> fix.edits.isNotEmpty() } }
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): GoFixService = project.service()
  }
}
