/*
 * Project service that, while tracking is on, checks TypeScript service commands and logs an error
 * when a command targets a project outside the tsconfigs that include files in active editors.
 * Message-bus listeners bump activeEditorTracker when active editors change or files open or
 * close. That invalidates the cached editor list and config set. abortIfOutsideCurrentProject
 * reads both, and it queries the running server's loaded projects before reporting.
 */
package com.intellij.lang.typescript.tsc

import com.intellij.codeInsight.daemon.impl.EditorTracker
import com.intellij.codeInsight.daemon.impl.EditorTrackerListener
import com.intellij.codeInspection.GlobalInspectionContext
import com.intellij.codeInspection.ex.InspectionManagerEx
import com.intellij.javascript.JSBuiltInTypeEngineEvaluation
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.typescript.compiler.TypeScriptServiceHolder
import com.intellij.lang.typescript.compiler.languageService.TypeScriptServerServiceImpl
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.OpenExternalProjectArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCommandWithArguments
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileWithConfigArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetElementTypeRequestArgsBase
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetResolvedSignatureRequestArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptIDEGetProjectsInfoResponse
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigServiceImpl
import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.FileOpenedSyncListener
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SimpleModificationTracker
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.util.getApplication
import java.util.concurrent.atomic.AtomicBoolean

@Service(Service.Level.PROJECT)
class TypeScriptCompilerRequestAborter(private val project: Project) {
  private val inspectionManager: InspectionManagerEx = InspectionManagerEx.getInstance(project) as InspectionManagerEx
  /**
   * Starts from the registry flag; startTracking and stopTracking overwrite it at any time.
   */
  private val isTrackingStarted: AtomicBoolean = AtomicBoolean(Registry.get("typescript.service.abort.requests.outside.project").asBoolean())
  private val documentManager: FileDocumentManager = FileDocumentManager.getInstance()
  private val editorTracker: EditorTracker = EditorTracker.getInstance(project)
  private val configService: TypeScriptConfigService = TypeScriptConfigService.Provider.get(project)
  /**
   * Shared dependency of both cached values below; incrementing it forces them to be recomputed on
   * next read.
   */
  private val activeEditorTracker = SimpleModificationTracker()

  init {
    project.messageBus.connect().subscribe(EditorTrackerListener.TOPIC, object : EditorTrackerListener {
      override fun activeEditorsChanged(activeEditors: List<Editor>) {
        // An unchanged editor list leaves the counter alone, so the cached config set survives
        // repeated notifications for the same editors.
        if (activeEditors == myActiveEditors) return

        activeEditorTracker.incModificationCount()
      }
    })
    project.messageBus.connect().subscribe(FileOpenedSyncListener.TOPIC, object : FileOpenedSyncListener {
      override fun fileOpenedSync(source: FileEditorManager, file: VirtualFile, editorsWithProviders: MutableList<FileEditorWithProvider>) {
        activeEditorTracker.incModificationCount()
      }
    })
    project.messageBus.connect().subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, object : FileEditorManagerListener {
      override fun fileClosed(source: FileEditorManager, file: VirtualFile) {
        activeEditorTracker.incModificationCount()
      }
    })
  }

  /**
   * Collects the configs that include the file of each active editor, deduplicated by config file,
   * and yields an empty set when the cache returns null.
   */
  private val myContextConfigs: Set<TypeScriptConfig>
    get() = CachedValuesManager.getManager(project).getCachedValue(project) {
      val result = editorTracker.activeEditors
        .asSequence()
        .mapNotNull { documentManager.getFile(it.document) }
        .flatMap(::getIncludedConfigs)
        .distinctBy { it.configFile }
        .toSet()
      CachedValueProvider.Result.create(result, activeEditorTracker)
    } ?: emptySet()

  private val myActiveEditors: List<Editor>
    get() = CachedValuesManager.getManager(project).getCachedValue(project) {
      val activeEditors: List<Editor> = editorTracker.activeEditors
      CachedValueProvider.Result.create(activeEditors, activeEditorTracker)
    }


  fun isTrackingStarted(): Boolean {
    return isTrackingStarted.get()
  }

  fun startTracking() {
    isTrackingStarted.set(true)
  }

  fun stopTracking() {
    isTrackingStarted.set(false)
  }


  /**
   * Returns early when tracking is off, when no context configs exist, or while any global
   * (whole-project) inspection is running.
   */
  fun abortIfOutsideCurrentProject(command: TypeScriptCommandWithArguments<*>) {
    if (!isTrackingStarted()) return
    if (myContextConfigs.isEmpty()) return
    val runningContexts = inspectionManager.runningContexts
    val runningGlobalContexts = runningContexts.filterIsInstance<GlobalInspectionContext>()
    if (runningGlobalContexts.isNotEmpty()) return

    // Only these argument types carry a project file; any other command is not checked.
    // Backslashes become slashes, so "C:\p\tsconfig.json" gives the directory "C:/p".
    val projectFileName = when (val args = command.arguments) {
      is TypeScriptGetElementTypeRequestArgsBase -> args.projectFileName
      is TypeScriptGetResolvedSignatureRequestArgs -> args.projectFileName
      is TypeScriptFileWithConfigArgs -> args.projectFileName?.path
      is OpenExternalProjectArgs -> args.projectFileName
      else -> null
    }?.replace("\\", "/") ?: return

    val projectDirPath = projectFileName.substringBeforeLast("/")

    // the requested project belongs to the context if any context config directory matches its directory
    val isOutOfContextProjectForLoad = myContextConfigs.none { config ->
      val configDirPath = config.configDirectory.path
      // A null normalized path counts as a match. Raw and normalized config directories are
      // matched against the project directory by equality or by suffix in either direction, so
      // "/mnt/ws/app" matches "/ws/app".
      val normalizedPath = JSLanguageServiceUtil.normalizePathDoNotFollowSymlinks(config.configDirectory)
      normalizedPath == null
      || normalizedPath == projectDirPath
      || projectDirPath.endsWith(normalizedPath)
      || projectDirPath.endsWith(configDirPath)
      || normalizedPath.endsWith(projectDirPath)
      || configDirPath.endsWith(projectDirPath)
    }
    if (isOutOfContextProjectForLoad) {
      // Takes the first server-based service created for the project; it may be null, giving no
      // response.
      val service = TypeScriptServiceHolder.getCreatedForProject(project)
        .filterIsInstance<TypeScriptServerServiceImpl>()
        .firstOrNull()
      // The projects-info request runs only off the dispatch thread; on it the response stays null
      // and the loaded list is empty.
      val response: TypeScriptIDEGetProjectsInfoResponse? = if (!getApplication().isDispatchThread) {
        runBlockingMaybeCancellable { service?.getProjectsInfo() }
      }
      else null

      val loadedProjectList = response?.body?.mapNotNull {
        it.projectName?.replace("\\", "/")
      } ?: emptyList()

      val loadedProjects = loadedProjectList.joinToString("\n")
      // A project the server has already loaded is not reported.
      if (loadedProjectList.contains(projectFileName)) return

      val currentEvaluationLocation = JSTypeEvaluationLocationProvider.getTypeEvaluationLocation()

      // The report lists the requested project, active editor count, context configs, loaded
      // projects and the current type-evaluation location.
      LOG.error(
        """These exceptions can be disabled by Registry "typescript.service.abort.requests.outside.project";
Requested project is out of context: $projectFileName;
Active editors: ${myActiveEditors.size};
Context: ${myContextConfigs.joinToString("\n") { it.configFile.path }};
Loaded projects: $loadedProjects;
typeEvaluationLocation: $currentEvaluationLocation - ${currentEvaluationLocation?.containingFile?.virtualFile?.path};
isBuiltInTypeEngineForced: ${JSBuiltInTypeEngineEvaluation.isBuiltInTypeEngineForced()}, EDT: ${getApplication().isDispatchThread}"""
      )
    }
  }

  /**
   * Walks the nearest parent tsconfigs of the file, drops those that fail to parse, and keeps only
   * configs whose graph includes the file.
   */
  internal fun getIncludedConfigs(file: VirtualFile): Sequence<TypeScriptConfig> =
    TypeScriptConfigServiceImpl.getNearestParentTsConfigsSequence(project, file, false)
      .mapNotNull(configService::parseConfigFile)
      .filter { configService.configGraphIncludesFile(file, it) }
}
