/*
 * Before a global inspection run, this works out which go fix passes are enabled among the run's
 * tools and turns the analysis scope into one or more runs, each a working directory plus package
 * patterns. It executes go fix for each run through an overlay and files the reported diagnostics
 * by pass and by resolved source file. performPreRunActivities fills the volatile results map,
 * getResults reads it during the run, and cleanup clears it, so results are only visible between
 * those calls. Project and module scopes run each Go module recursively, a directory scope runs
 * the directory plus nested module roots, and other scopes collect the package directories of the
 * files they contain.
 */
package com.intellij.go.fix.inspection

import com.selradex.analysis.cache.GoOverlay
import com.selradex.sdk.GoSdkService
import com.selradex.sdk.GoSdkVersion
import com.selradex.vgo.project.VgoModule
import com.selradex.vgo.project.VgoModulesRegistry
import com.intellij.analysis.AnalysisScope
import com.intellij.codeInspection.GlobalInspectionContext
import com.intellij.codeInspection.ex.GlobalInspectionContextBase
import com.intellij.codeInspection.ex.InspectionToolWrapper
import com.intellij.codeInspection.ex.Tools
import com.intellij.codeInspection.lang.GlobalInspectionContextExtension
import com.intellij.go.fix.execution.GoFixArgs
import com.intellij.go.fix.execution.GoFixCommand
import com.intellij.go.fix.execution.GoFixPass
import com.intellij.go.fix.execution.goFixPackageDirectory
import com.intellij.go.fix.execution.groupPackagePathsByModule
import com.intellij.go.fix.model.GoAnalysisDiagnostic
import com.intellij.openapi.application.runReadActionBlocking
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.toNioPathOrNull
import com.intellij.platform.eel.path.EelPath
import com.intellij.platform.eel.path.EelPathException
import com.intellij.platform.eel.provider.asNioPath
import com.intellij.platform.eel.provider.getEelDescriptor
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager
import java.nio.file.Path
import java.util.concurrent.CancellationException

/**
 * Runs `go fix` before a global inspection run and keeps its findings so the per-file fix-pass
 * inspections can read them back. Results are grouped by pass and keyed by source [VirtualFile].
 */
class GoFixGlobalInspectionContext : GlobalInspectionContextExtension<GoFixGlobalInspectionContext> {

  companion object {
    /** Key under which the inspection framework exposes this extension. */
    val ID: Key<GoFixGlobalInspectionContext> = Key.create("GoFixGlobalInspectionContext")

    private val LOG = Logger.getInstance(GoFixGlobalInspectionContext::class.java)

    /** Package pattern covering every package below the working directory. */
    private val RECURSIVE_PACKAGE_PARAMETERS = listOf("./...")

    /**
     * Maps each pass's short name to its pass so enabledPasses can match inspection tools by short
     * name; if two passes shared a name, associateBy keeps the last one.
     */
    private val PASSES_BY_SHORT_NAME: Map<String, GoFixPass> = GoFixPass.All.associateBy { it.shortName() }
  }

  /**
   * The map is replaced as a whole rather than mutated, and it is volatile, so readers on other
   * threads see either the old map or the complete new one.
   */
  @Volatile
  private var resultsByPass: Map<GoFixPass, Map<VirtualFile, List<GoAnalysisDiagnostic>>> = emptyMap()

  override fun getID(): Key<GoFixGlobalInspectionContext> = ID

  /** The diagnostics found for [pass], keyed by source [VirtualFile]. Empty when it found none. */
  fun getResults(pass: GoFixPass): Map<VirtualFile, List<GoAnalysisDiagnostic>> =
    resultsByPass[pass] ?: emptyMap()

  override fun performPreRunActivities(
    globalTools: List<Tools>,
    localTools: List<Tools>,
    context: GlobalInspectionContext,
  ) {
    // Cancellation and IndexNotReadyException are rethrown so the framework can stop or retry the
    // run; any other failure is logged and the run goes on with no go fix findings.
    resultsByPass = try {
      analyze(context)
    }
    catch (e: CancellationException) {
      throw e
    }
    catch (e: IndexNotReadyException) {
      throw e
    }
    catch (e: Throwable) {
      LOG.error(e)
      emptyMap()
    }
  }

  override fun performPostRunActivities(inspections: List<InspectionToolWrapper<*, *>>, context: GlobalInspectionContext) {
  }

  /**
   * Dropping the map releases the VirtualFile-keyed results; after this, getResults returns an
   * empty map for every pass.
   */
  override fun cleanup() {
    resultsByPass = emptyMap()
  }

  private fun analyze(context: GlobalInspectionContext): Map<GoFixPass, Map<VirtualFile, List<GoAnalysisDiagnostic>>> {
    // Only the base context exposes usedTools, the project and the scope; any other context yields
    // no results.
    val base = context as? GlobalInspectionContextBase ?: return emptyMap()
    // Only run `go fix` when a per-file fix-pass inspection is actually enabled.
    val enabledPasses = enabledPasses(base.usedTools)
    if (enabledPasses.isEmpty()) return emptyMap()
    val project = base.project
    // Prefers the current scope, falls back to the reference manager's scope, and yields nothing
    // when neither is set.
    val analysisScope = base.currentScope ?: base.refManager.scope ?: return emptyMap()
    val sdkService = GoSdkService.getInstance(project)

    val accumulator = HashMap<GoFixPass, MutableMap<VirtualFile, MutableList<GoAnalysisDiagnostic>>>()
    // Walking the scope, looking up modules and reading PSI need read access, so the runs are
    // built inside a read action; go fix itself runs afterwards, outside it.
    val runs = runReadActionBlocking {
      when (analysisScope.scopeType) {
        AnalysisScope.PROJECT, AnalysisScope.MODULE, AnalysisScope.MODULES -> broadModuleRuns(project, analysisScope)
        AnalysisScope.DIRECTORY -> directoryRuns(project, analysisScope)
        else -> narrowRuns(project, analysisScope, enabledPasses)
      }
    }
    // Each run uses its module's SDK major version, which is passed both to the command and to
    // indexPackageOutput. All runs share one accumulator, so two runs that report the same file
    // append to the same list.
    for (run in runs) {
      val sdkVersion = sdkService.getSdk(run.module).majorVersion
      runGoFixInto(project, run.module, run.workingDirectory, run.packageParameters, enabledPasses, sdkVersion, accumulator)
    }
    return accumulator
  }

  private fun runGoFixInto(
    project: Project,
    module: Module,
    workingDirectory: Path,
    packageParameters: List<String>,
    enabledPasses: Set<GoFixPass>,
    sdkVersion: GoSdkVersion,
    accumulator: MutableMap<GoFixPass, MutableMap<VirtualFile, MutableList<GoAnalysisDiagnostic>>>,
  ) {
    // A new overlay is created for each run's working directory and closed by use even if the
    // command throws; a null output adds nothing for this run.
    val output = runBlockingCancellable {
      GoOverlay.create(project, workingDirectory).use { overlay ->
        GoFixCommand.run(project, module, workingDirectory, packageParameters, enabledPasses, sdkVersion, overlay)
      }
    } ?: return
    // GoFixCommand has already mapped the reported file names through the overlay onto the module root.
    val perPass = GoFixPass.indexPackageOutput(output.flattenPackages(), enabledPasses, sdkVersion)
    // Diagnostics whose path cannot be resolved to a VirtualFile are counted and dropped, so they
    // do not fail the run.
    var unresolved = 0
    for ((pass, packageOutput) in perPass) {
      // The diagnostic lists under every key of the package output are flattened and all filed
      // under the outer pass.
      for (diagnostic in packageOutput.passes.values.flatten()) {
        val resolved = resolveDiagnosticFile(project, diagnostic)
        if (resolved == null) {
          unresolved++
          continue
        }
        accumulator.getOrPut(pass) { HashMap() }.getOrPut(resolved) { ArrayList() }.add(diagnostic)
      }
    }
    if (unresolved > 0 && LOG.isDebugEnabled) {
      LOG.debug("go fix: $unresolved diagnostics under $workingDirectory could not be resolved to a file")
    }
  }

  /**
   * Only enabled tools count; tools whose short name matches no pass are ignored, and repeated
   * passes collapse into the set.
   */
  private fun enabledPasses(tools: List<Tools>): Set<GoFixPass> =
    tools.asSequence()
      .filter { it.isEnabled }
      .mapNotNull { PASSES_BY_SHORT_NAME[it.shortName] }
      .toSet()

  private fun broadModuleRuns(project: Project, analysisScope: AnalysisScope): List<GoFixModuleRun> {
    val registry = VgoModulesRegistry.getInstance(project)
    // A project scope takes every registered Go module, and a module scope takes those of its
    // single module, or none when it has no module. For several modules, distinct removes a Go
    // module that more than one IDE module reports.
    val vgoModules: Collection<VgoModule> = when (analysisScope.scopeType) {
      AnalysisScope.PROJECT -> registry.modules
      AnalysisScope.MODULE -> analysisScope.module?.let { registry.getModules(it) }.orEmpty()
      AnalysisScope.MODULES -> analysisScope.modules.flatMap { registry.getModules(it) }.distinct()
      else -> emptyList()
    }
    // Roots without an owning IDE module or a local NIO path are skipped.
    return vgoModules.mapNotNull { recursiveRun(project, it.root) }
  }

  private fun directoryRuns(project: Project, analysisScope: AnalysisScope): List<GoFixModuleRun> {
    // Only a PsiDirectory element is handled; any other element gives no runs.
    val directory = (analysisScope.element as? PsiDirectory)?.virtualFile ?: return emptyList()
    val runs = mutableListOf<GoFixModuleRun>()
    recursiveRun(project, directory)?.let { runs.add(it) }
    for (vgoModule in VgoModulesRegistry.getInstance(project).modules) {
      // With strict set, the directory itself is not matched again. Each nested Go module root
      // gets its own recursive run, because the ./... pattern of the Go tool does not cross into
      // nested modules.
      if (VfsUtilCore.isAncestor(directory, vgoModule.root, true)) {
        recursiveRun(project, vgoModule.root)?.let { runs.add(it) }
      }
    }
    return runs
  }

  /**
   * Builds a ./... run rooted at root, or returns null when root has no IDE module or no NIO path.
   */
  private fun recursiveRun(project: Project, root: VirtualFile): GoFixModuleRun? {
    val module = ModuleUtilCore.findModuleForFile(root, project) ?: return null
    val path = root.toNioPathOrNull() ?: return null
    return GoFixModuleRun(module, path, RECURSIVE_PACKAGE_PARAMETERS)
  }

  private fun narrowRuns(project: Project, analysisScope: AnalysisScope, enabledPasses: Set<GoFixPass>): List<GoFixModuleRun> {
    val registry = VgoModulesRegistry.getInstance(project)
    val vfm = VirtualFileManager.getInstance()
    val psiManager = PsiManager.getInstance(project)
    // A LinkedHashSet keeps each directory once, so several files of one package give one entry,
    // and it preserves the order of the visit.
    val packageDirs = LinkedHashSet<Path>()
    // The visitor returns true so the walk continues over every file. Directories, invalid files,
    // files without PSI and files go fix cannot process are skipped.
    analysisScope.accept { file ->
      if (file.isValid && !file.isDirectory) {
        psiManager.findFile(file)?.let { psi ->
          if (GoFixInspection.isGoFixProcessableFile(psi)) {
            goFixPackageDirectory(project, file)?.let(packageDirs::add)
          }
        }
      }
      true
    }
    // Groups each package directory by its IDE module and owning Go module; the lambda returns
    // null when the directory has no VirtualFile, IDE module or Go module.
    val grouped = groupPackagePathsByModule(packageDirs) { packagePath ->
      val directory = vfm.findFileByNioPath(packagePath) ?: return@groupPackagePathsByModule null
      val owningModule = ModuleUtilCore.findModuleForFile(directory, project) ?: return@groupPackagePathsByModule null
      registry.findVgoModule(owningModule, directory)?.let { GoFixModuleGroup(owningModule, it) }
    }
    // Builds one run per group, with GoFixArgs deriving the working directory and the package path
    // parameters passed to go fix.
    return grouped.map { (group, packagePaths) ->
      val commandPaths = GoFixArgs(enabledPasses, packagePaths).commandPaths()
      GoFixModuleRun(group.module, commandPaths.workingDirectory, commandPaths.packagePathParameters)
    }
  }

  /**
   * Resolves a diagnostic's reported file path: parse it with the project's EEL descriptor and look
   * the resulting path up by NIO path. Returns null when the path cannot be parsed or no VirtualFile
   * lives at it.
   */
  private fun resolveDiagnosticFile(project: Project, diagnostic: GoAnalysisDiagnostic): VirtualFile? {
    // A diagnostic without a position or file name resolves to null.
    val fileName = diagnostic.position?.fileName ?: return null
    val eelPath = try {
      // Parsing against the project's EEL descriptor reads the reported path as the environment
      // that ran go fix wrote it, and asNioPath turns it into a path VirtualFileManager can look
      // up.
      EelPath.parse(fileName, project.getEelDescriptor()).asNioPath()
    }
    catch (e: EelPathException) {
      if (LOG.isDebugEnabled) LOG.debug("go fix: cannot resolve reported path '$fileName': ${e.message}")
      return null
    }
    return VirtualFileManager.getInstance().findFileByNioPath(eelPath)
  }

  /** IDE module paired with the Go module that owns a package directory. */
  private data class GoFixModuleGroup(val module: Module, val vgoModule: VgoModule)

  /**
   * Holds one go fix invocation: the module, which selects the SDK; the working directory; and
   * either the recursive pattern or explicit package paths.
   */
  private data class GoFixModuleRun(
    val module: Module,
    val workingDirectory: Path,
    val packageParameters: List<String>,
  )
}
