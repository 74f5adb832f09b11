package com.intellij.go.performance.escapeAnalysis

import com.intellij.openapi.util.Key
import java.nio.file.Path
import com.selradex.psi.GoFile
import com.selradex.psi.GoFunctionOrMethodDeclaration
import com.selradex.psi.GoMethodDeclaration
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.go.performance.escapeAnalysis.action.GoEscapeAnalysisCommandParams
import com.intellij.go.performance.escapeAnalysis.action.GoEscapeAnalysisCommandRunner
import com.intellij.go.performance.escapeAnalysis.action.GoEscapeAnalysisOutputParser
import com.intellij.go.performance.escapeAnalysis.action.GoEscapeAnalysisRunHandle
import com.intellij.go.performance.escapeAnalysis.action.GoEscapeAnalysisRunState
import com.intellij.go.performance.escapeAnalysis.editor.highlighting.GoEscapeAnalysisHighlighter
import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventFactory
import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventType
import com.intellij.go.performance.escapeAnalysis.statistics.GoEscapeAnalysisUsageCollector
import com.intellij.go.performance.escapeAnalysis.toolwindow.GoEscapeAnalysisLoadingPanel
import com.intellij.go.performance.escapeAnalysis.toolwindow.GoEscapeAnalysisResultsPanel
import com.intellij.go.performance.escapeAnalysis.toolwindow.escapeAnalysisTabName
import com.intellij.go.performance.escapeAnalysis.toolwindow.results.GoEscapeAnalysisTreeBuilder
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadActionBlocking
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.EditorGutterComponentEx
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.ui.EditorNotifications
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentFactory
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.text.DateFormatUtil
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JPanel
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** UserData key marking content closed from a notification. */
internal val CLOSED_FROM_NOTIFICATION: Key<Boolean> = Key.create("go.escape.analysis.closed.from.notification")

/** UserData key marking the loading tab. */
internal val LOADING_TAB: Key<Boolean> = Key.create("go.escape.analysis.loading.tab")

/**
 * Groups analysis output lines by their resolved (normalized) source file path.
 * Paths relative to [packageDir] are resolved against it; absolute paths are
 * made absolute and normalized. Lines without a file path are skipped.
 */
internal fun indexOutputLinesByPath(
  outputLines: List<OutputLine>,
  packageDir: String,
): Map<Path, List<OutputLine>> {
  // An empty package directory gives no base to resolve relative paths against, so nothing is
  // indexed even when lines exist.
  if (outputLines.isEmpty() || packageDir.isEmpty()) return emptyMap()
  // Normalizing once means relative paths like "./a.go" and "a.go" resolve to the same key.
  val packageDirPath = Path.of(packageDir).normalize()
  val result = HashMap<Path, MutableList<OutputLine>>()
  for (line in outputLines) {
    // Lines with a null file path are skipped instead of being indexed.
    val resolvedPath = resolvePath(line.filePath ?: continue, line.isAbsolutePath, packageDirPath)
    // Lines keep their input order within each path's list, since each one is appended in
    // iteration order.
    result.computeIfAbsent(resolvedPath) { ArrayList() }.add(line)
  }
  return result
}

/**
 * Resolves a file path from the compiler output against a known package directory.
 * Absolute paths are normalized; relative paths are resolved against [packageDirPath].
 */
fun resolvePath(filePath: String, isAbsolutePath: Boolean, packageDirPath: Path): Path =
  if (isAbsolutePath) Path.of(filePath).toAbsolutePath().normalize()
  else packageDirPath.resolve(filePath).normalize()

@Service(Service.Level.PROJECT)
class GoEscapeAnalysisService(
  private val project: Project,
  private val scope: CoroutineScope,
) {
  @Volatile
  internal var activeAnalysis: ActiveAnalysisData = ActiveAnalysisData.EMPTY
    private set

  @Volatile
  private var defaultCategories: Set<String> = DEFAULT_ENABLED_CATEGORIES

  private val treeBuilder = GoEscapeAnalysisTreeBuilder()
  private val tabDataMap = ConcurrentHashMap<Content, TabData>()
  @Volatile
  private var selectedTab: Content? = null
  private var registeredContentManager: ContentManager? = null
  private var pendingReplace: Content? = null
  private var loadingContent: Content? = null
  private var pendingRerunFilter: Set<String>? = null

  @Volatile
  private var currentRun: GoEscapeAnalysisRunHandle? = null

  @Volatile
  private var currentObserver: Job? = null

  internal fun updateActiveAnalysis(outputLines: List<OutputLine>, packageDir: String) {
    activeAnalysis = ActiveAnalysisData.of(outputLines, packageDir)
  }

  fun hasOutput(): Boolean = activeAnalysis.outputLines.isNotEmpty()

  fun getAnalyzedFilePaths(): Set<Path> = activeAnalysis.analyzedFilePaths

  fun getCategories(): List<String> = KNOWN_CATEGORIES

  fun getEnabledCategories(): Set<String> =
    selectedTab?.let { tabDataMap[it]?.enabledCategories } ?: defaultCategories

  fun getEnabledCategories(content: Content): Set<String> =
    tabDataMap[content]?.enabledCategories ?: defaultCategories

  /** A re-run keeps the selected tab's filter for its results; a first run starts from the defaults. */
  fun getEnabledCategoryTypes(isRerun: Boolean = false): List<GoEscapeAnalysisEventType> =
    GoEscapeAnalysisEventType.entries.filter { it.categoryName in (if (isRerun) getEnabledCategories() else defaultCategories) }

  fun toggleCategory(category: String, enabled: Boolean) {
    selectedTab?.let { tabDataMap[it] }?.let { tabData ->
      tabData.enabledCategories = withCategory(tabData.enabledCategories, category, enabled)
    } ?: run {
      defaultCategories = withCategory(defaultCategories, category, enabled)
    }
    project.service<GoEscapeAnalysisSettings>().notifyChanged()
  }

  fun toggleCategory(content: Content, category: String, enabled: Boolean) {
    val tabData = tabDataMap[content] ?: return
    tabData.enabledCategories = withCategory(tabData.enabledCategories, category, enabled)
    project.service<GoEscapeAnalysisSettings>().notifyChanged()
  }

  private fun withCategory(categories: Set<String>, category: String, enabled: Boolean): Set<String> =
    if (enabled) categories + category else categories - category

  fun getAllocationsForFile(absoluteFilePath: String): Map<Int, Map<Int, List<GoEscapeAnalysisState.Allocation>>> {
    val activeAnalysis = this.activeAnalysis
    val targetPath = Path.of(absoluteFilePath).toAbsolutePath().normalize()
    val lines = activeAnalysis.outputLinesByPath[targetPath] ?: return emptyMap()
    val packageDirPath = Path.of(activeAnalysis.packageDir).normalize()
    val enabledCategories = getEnabledCategories()

    return buildMap<Int, MutableMap<Int, MutableList<GoEscapeAnalysisState.Allocation>>> {
      lines.forEach { outputLine ->
        val lineNum = outputLine.line ?: return@forEach
        val column = outputLine.column ?: return@forEach
        val category = categoryForOutputLine(outputLine)
        if (category != null && category !in enabledCategories) {
          return@forEach // category is explicitly disabled
        }
        val displayText = project.service<GoEscapeAnalysisSettings>().getDisplayText(outputLine.text, outputLine.code) ?: return@forEach
        // Resolve relative flow chain file paths to absolute (relative to package directory)
        val resolvedFlowChain = outputLine.flowChain.map { step ->
          if (step.filePath != null && !step.isAbsolutePath) {
            step.copy(filePath = packageDirPath.resolve(step.filePath).normalize().toString())
          } else {
            step
          }
        }
        val allocation = GoEscapeAnalysisState.Allocation(lineNum, column, displayText, outputLine.text, outputLine.endLine, outputLine.endColumn, resolvedFlowChain, outputLine.code)
        getOrPut(lineNum) { mutableMapOf() }.getOrPut(column) { mutableListOf() }.add(allocation)
      }
    }
  }

  /** Getting category for outputLine from its code or message */
  internal fun categoryForOutputLine(outputLine: OutputLine): String? {
    return if (outputLine.code != null) {
      service<GoEscapeAnalysisOutputParser>().mapCodeToCategory(outputLine.code)
    } else {
      extractMessagePart(outputLine.text)?.let { categorizeMessage(it)?.first }
    }
  }

  /** Extract the message portion after the file location prefix. */
  internal fun extractMessagePart(text: String): String? {
    val matcher = FILE_LOCATION_PATTERN.matcher(text)
    if (!matcher.find()) return null
    return text.substring(matcher.end()).trim()
  }

  /**
   * Categorize a compiler message into a pair of category name and subject.
   * Returns null if the message has no code and doesn't match any known escape analysis category.
   */
  internal fun categorizeMessage(message: String, code: String? = null): Pair<String, String>? {
    val event = GoEscapeAnalysisEventFactory.classify(code, message)
    if (event.type == GoEscapeAnalysisEventType.Other && code == null) return null
    val subject = if (code != null) message.substringBefore(" -").trim().ifEmpty { message }
                  else event.type.extractSubject(message)
    return event.type.categoryName to subject
  }

  fun showLoadingTab(packageDirName: String, packageDirPath: String, isRerun: Boolean = false, onCancelBuild: () -> Unit = {}) {
    if (project.isDisposed) return
    val toolWindowManager = ToolWindowManager.getInstance(project)
    val toolWindow = toolWindowManager.getToolWindow("Go Optimization") ?: return
    val contentManager = toolWindow.contentManager
    ensureListenerRegistered(contentManager)

    val loadingPanel = GoEscapeAnalysisLoadingPanel(packageDirPath) {
      // Remove the specific tab that was displaying this panel, not whatever is currently selected
      val content = loadingContent
      if (content != null && contentManager.getIndexOfContent(content) >= 0) {
        loadingContent = null
        pendingReplace = null
        contentManager.removeContent(content, true)
      }
    }

    val newContent = ContentFactory.getInstance().createContent(loadingPanel, escapeAnalysisTabName(packageDirName), false)
    newContent.isCloseable = true
    newContent.putUserData(LOADING_TAB, true)
    newContent.setDisposer { onCancelBuild() }

    // For re-runs: prefer an existing loading tab, otherwise the selected results tab.
    // For first runs: only replace an existing loading tab.
    val toReplace = if (isRerun) (loadingContent ?: selectedTab) else loadingContent

    // On re-runs keep the category filter of the selected tab for the new results tab
    pendingRerunFilter = if (isRerun) {
      selectedTab?.let { tabDataMap[it]?.enabledCategories } ?: pendingRerunFilter
    } else null

    replaceOrAddContent(contentManager, toReplace, newContent)
    contentManager.setSelectedContent(newContent)
    toolWindow.show()
    toolWindow.activate(null)
    loadingContent = newContent
    pendingReplace = newContent
  }

  internal fun displayLines(fileName: String, parsedLines: List<OutputLine>, pkgDir: String) {
    updateActiveAnalysis(parsedLines, packageDir = pkgDir)

    scope.launch {
      if (project.isDisposed) return@launch
      val parsedItems = parseOutputItems(parsedLines, pkgDir)
      withContext(Dispatchers.EDT) {
        if (project.isDisposed) return@withContext
        val toolWindowManager = ToolWindowManager.getInstance(project)
        val toolWindow = toolWindowManager.getToolWindow("Go Optimization") ?: return@withContext
        val contentManager = toolWindow.contentManager
        ensureListenerRegistered(contentManager)

        val timestamp = DateFormatUtil.formatDateTime(System.currentTimeMillis())
        val tabTitle = GoPerformanceBundle.message("go.escape.analysis.results.tab.name", fileName, timestamp)
        val newContent = ContentFactory.getInstance().createContent(null, tabTitle, false)
        newContent.isCloseable = true

        val filter = pendingRerunFilter ?: defaultCategories
        pendingRerunFilter = null
        tabDataMap[newContent] = TabData(parsedLines, pkgDir, filter)
        selectedTab = newContent
        val resultsPanel = GoEscapeAnalysisResultsPanel(project, treeBuilder)
        val panel = resultsPanel.createPanel(parsedItems, parsedLines, pkgDir, newContent)
        newContent.component = panel
        // Set preferred focusable component so that clicking the tab gives focus to the tree
        (panel.getClientProperty("GO_ESCAPE_ANALYSIS_TREE") as? Tree)?.let { newContent.preferredFocusableComponent = it }

        val toReplace = pendingReplace
        pendingReplace = null

        replaceOrAddContent(contentManager, toReplace, newContent)
        contentManager.setSelectedContent(newContent)
        toolWindow.show()
        GoEscapeAnalysisUsageCollector.triggerResultsTabShown(project)
        refreshAllEditors()
      }
    }
  }

  fun navigateToLine(detail: String) {
    ApplicationManager.getApplication().invokeLater {
      if (project.isDisposed) return@invokeLater
      val content = selectedTab ?: return@invokeLater
      val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Go Optimization") ?: return@invokeLater
      toolWindow.contentManager.setSelectedContent(content)
      // Select the detail once the tool window has been activated
      toolWindow.activate { selectInContent(content, detail) }
    }
  }

  fun closeSelectedTab() {
    val content = selectedTab ?: return
    val contentManager = registeredContentManager ?: return
    content.putUserData(CLOSED_FROM_NOTIFICATION, true)
    contentManager.removeContent(content, true)
  }

  fun clearOutput() {
    updateActiveAnalysis(emptyList(), "")
    selectedTab = null
    refreshAllEditors()
  }

  internal fun refreshAllEditors(rebuildNotificationBars: Boolean = true) {
    if (project.isDisposed) return

    // Snapshot editor/PSI references under read access
    val snapshots = runReadActionBlocking {
      if (project.isDisposed) emptyList()
      else FileEditorManager.getInstance(project).allEditors
        .filterIsInstance<TextEditor>()
        .mapNotNull { textEditor ->
          val file = textEditor.file ?: return@mapNotNull null
          val goFile = PsiManager.getInstance(project).findFile(file) as? GoFile ?: return@mapNotNull null
          val allocations = getAllocationsForFile(file.path)
          val document = PsiDocumentManager.getInstance(project).getDocument(goFile)
          EditorSnapshot(textEditor, goFile, allocations,
            document?.modificationStamp ?: 0L,
            document?.textLength ?: 0,
            document?.text?.hashCode() ?: 0)
        }
    }
    if (project.isDisposed) return

    val highlighter = project.service<GoEscapeAnalysisHighlighter>()
    // Editors without allocations get their reserved gutter space reset below
    val editorsToShrinkGutter = mutableListOf<Editor>()

    snapshots.forEach { (textEditor, goFile, allocations, docModStamp, docContentLength, docContentHash) ->
      if (allocations.isNotEmpty()) {
        goFile.putUserData(GoEscapeAnalysisStateKey.KEY, GoEscapeAnalysisState(allocations, docModStamp, docContentLength, docContentHash, false))
      } else {
        goFile.putUserData(GoEscapeAnalysisStateKey.KEY, null)
        editorsToShrinkGutter.add(textEditor.editor)
      }
      highlighter.clearHighlightsFromFile(textEditor.editor)
      if (allocations.isEmpty()) {
        highlighter.clearGutterIconsFromFile(textEditor.editor)
      }
      runReadActionBlocking {
        highlighter.applyHighlightsToFile(goFile, textEditor.editor)
      }
      DaemonCodeAnalyzer.getInstance(project).restart(goFile, "Escape analysis results updated")
      (textEditor.editor.gutter as? EditorGutterComponentEx)?.revalidateMarkup()
    }

    editorsToShrinkGutter.forEach { editor ->
      val gutter = editor.gutter as? EditorGutterComponentEx ?: return@forEach
      val disposable = Disposer.newDisposable("escape-analysis-gutter-reset")
      gutter.reserveRightFreePaintersAreaWidth(disposable, 0)
      Disposer.dispose(disposable)
    }

    if (rebuildNotificationBars && !project.isDisposed) {
      FileEditorManager.getInstance(project).allEditors.forEach { fileEditor ->
        val file = fileEditor.file ?: return@forEach
        EditorNotifications.getInstance(project).updateNotifications(file)
      }
    }
  }

  private data class EditorSnapshot(
    val editor: TextEditor,
    val psiFile: GoFile,
    val allocations: Map<Int, Map<Int, List<GoEscapeAnalysisState.Allocation>>>,
    val docModStamp: Long,
    val docContentLength: Int,
    val docContentHash: Int,
  )

  fun startAnalysis(commandRunner: GoEscapeAnalysisCommandRunner, params: GoEscapeAnalysisCommandParams) {
    scope.launch {
      val handle = commandRunner.run(params)
      observeRun(handle)
    }
  }

  private fun observeRun(handle: GoEscapeAnalysisRunHandle) {
    // Cancel a previous run with a different id and stop observing it before following the new handle
    currentRun?.takeIf { it.id != handle.id }?.cancel()
    currentObserver?.cancel()
    currentRun = handle
    currentObserver = scope.launch(Dispatchers.Main) {
      handle.state.collect { state ->
        if (handle.isCancelled) return@collect
        when (state) {
          is GoEscapeAnalysisRunState.Loading -> {
            showLoadingTab(state.packageDirName, state.packageDirPath, state.isRerun) {
              handle.cancel()
            }
          }
          is GoEscapeAnalysisRunState.Completed -> {
            displayLines(state.fileName, state.lines, state.pkgDir)
          }
          is GoEscapeAnalysisRunState.Failed -> {
          }
        }
      }
    }
  }

  private fun ensureListenerRegistered(contentManager: ContentManager) {
    if (registeredContentManager == contentManager) return
    tabDataMap.clear()
    selectedTab = null
    contentManager.addContentManagerListener(EscapeAnalysisTabListener(project))
    project.messageBus.connect(contentManager).subscribe(
      SETTINGS_CHANGED_TOPIC,
      GoEscapeAnalysisSettingsChangeListener { refreshAllEditors(false) }
    )
    registeredContentManager = contentManager
  }

  private fun replaceOrAddContent(contentManager: ContentManager, toReplace: Content?, newContent: Content) {
    if (toReplace != null && contentManager.getIndexOfContent(toReplace) >= 0) {
      val index = contentManager.getIndexOfContent(toReplace)
      // Clear the tab state before removing the replaced content
      tabDataMap.remove(toReplace)
      if (toReplace == selectedTab) selectedTab = null
      if (toReplace == loadingContent) loadingContent = null
      contentManager.removeContent(toReplace, true)
      contentManager.addContent(newContent, index)
    } else {
      contentManager.addContent(newContent)
    }
  }

  private fun selectInContent(content: Content, detail: String) {
    val panel = content.component as? JPanel ?: return
    val tree = panel.getClientProperty("GO_ESCAPE_ANALYSIS_TREE") as? Tree ?: return
    selectDetailInTree(tree, detail)
  }

  private fun selectDetailInTree(tree: Tree, detail: String) {
    val root = tree.model.root as? DefaultMutableTreeNode ?: return
    val enumeration = root.depthFirstEnumeration()
    while (enumeration.hasMoreElements()) {
      val node = enumeration.nextElement() as? DefaultMutableTreeNode ?: continue
      val data = node.userObject as? DetailNodeData ?: continue
      if (data.originalText == detail) {
        val path = TreePath(node.path)
        tree.selectionPath = path
        tree.scrollPathToVisible(path)
        tree.requestFocusInWindow()
        return
      }
    }
  }

  /**
   * Parse output lines into ParsedItems in a single read-action pass.
   */
  private fun parseOutputItems(lines: List<OutputLine>, pkgDir: String): List<ParsedItem> {
    // Build PSI lookup caches in a single read action
    val funcNameCache = mutableMapOf<String, String>()   // "filePath:line" → enclosing function name
    val typeNameCache = mutableMapOf<String, String?>()  // "filePath:line" → receiver type name
    val pkgNameCache = mutableMapOf<String, String>()    // filePath → Go package clause
    runReadActionBlocking {
      val goFileCache = mutableMapOf<String, GoFile?>()
      val docCache = mutableMapOf<String, Document?>()
      val pkgDirPath = if (pkgDir.isNotEmpty()) Path.of(pkgDir).normalize() else null
      lines.filter { it.filePath != null && it.line != null }.forEach { outputLine ->
        val fp = outputLine.filePath!!
        val lineNum = outputLine.line!!
        val key = "$fp:$lineNum"
        if (key in funcNameCache) return@forEach
        // Get GoFile from cache
        val goFile = goFileCache.getOrPut(fp) {
          val absolutePath = when {
            outputLine.isAbsolutePath -> fp
            pkgDirPath != null -> pkgDirPath.resolve(fp).normalize().toString()
            else -> fp
          }
          LocalFileSystem.getInstance().findFileByPath(absolutePath)?.let { vFile ->
            PsiManager.getInstance(project).findFile(vFile) as? GoFile
          }
        } ?: return@forEach
        // Cache package name — independent of line offset, one per file
        if (fp !in pkgNameCache) pkgNameCache[fp] = goFile.packageName ?: ""
        // Get document from cache
        val document = docCache.getOrPut(fp) {
          PsiDocumentManager.getInstance(project).getDocument(goFile)
        } ?: return@forEach
        if (lineNum < 1 || lineNum > document.lineCount) return@forEach
        val offset = document.getLineStartOffset(lineNum - 1)
        val element = goFile.findElementAt(offset)
        val func = PsiTreeUtil.getParentOfType(element, GoFunctionOrMethodDeclaration::class.java)
        funcNameCache[key] = func?.name ?: "<top-level>"
        typeNameCache[key] = (func as? GoMethodDeclaration)?.resolveTypeSpec()?.name
      }
    }

    // Build ParsedItems using cached PSI results
    return lines
      .filter { it.filePath != null && it.line != null && it.column != null }
      .mapNotNull { outputLine ->
        // Extract message for categorization
        val message = if (outputLine.code != null) outputLine.text.substringAfter(": ", outputLine.text)
                      else extractMessagePart(outputLine.text) ?: return@mapNotNull null
        val categorized = categorizeMessage(message, outputLine.code) ?: return@mapNotNull null
        val (category, detailName) = categorized

        val filePath = outputLine.filePath!!
        val lineNum = outputLine.line!!
        val key = "$filePath:$lineNum"
        val fileName = filePath.substringAfterLast('/')

        // Resolve directory path
        val directoryPath = resolveDirectoryPath(fileName, outputLine, pkgDir)

        ParsedItem(
          fileName,
          filePath,
          directoryPath,
          pkgNameCache[filePath] ?: "",
          typeNameCache[key],
          funcNameCache[key] ?: "<top-level>",
          category,
          DetailNodeData(
            detailName, lineNum, outputLine.column!!, filePath, outputLine.text, category, message,
            outputLine.flowChain, outputLine.code, outputLine.isAbsolutePath
          )
        )
      }
  }

  private fun resolveDirectoryPath(fileName: String, outputLine: OutputLine, pkgDir: String): String {
    if (fileName == "<autogenerated>") return "<autogenerated>"
    val pkgDirPath = if (pkgDir.isNotEmpty()) Path.of(pkgDir).normalize() else null
    val pkgDirName = pkgDirPath?.fileName?.toString() ?: "."
    return if (outputLine.isAbsolutePath && pkgDirPath != null) {
      val filePath = Path.of(outputLine.filePath!!).toAbsolutePath().normalize()
      val fileDir = filePath.parent ?: pkgDirPath
      if (fileDir.startsWith(pkgDirPath)) {
        val relativePart = pkgDirPath.relativize(fileDir).toString()
        if (relativePart.isEmpty()) pkgDirName else "$pkgDirName/$relativePart"
      } else {
        fileDir.toString()
      }
    } else {
      val rawDir = outputLine.filePath!!.substringBeforeLast('/', "")
      if (rawDir.isEmpty()) pkgDirName else rawDir
    }
  }

  private class EscapeAnalysisTabListener(private val project: Project) : ContentManagerListener {
    override fun selectionChanged(event: ContentManagerEvent) {
      if (event.operation != ContentManagerEvent.ContentOperation.add) return
      val content = event.content
      val service = project.service<GoEscapeAnalysisService>()
      val data = service.tabDataMap[content]
      if (data == null) {
        // Non-results tab (e.g., loading panel) or already cleaned up — clear only if stale data exists
        if (content.getUserData(LOADING_TAB) != true && service.hasOutput()) {
          service.clearOutput()
        }
        return
      }
      if (service.selectedTab == content) return
      service.selectedTab = content
      service.updateActiveAnalysis(data.outputLines, data.packageDir)
      service.refreshAllEditors()
    }

    override fun contentRemoved(event: ContentManagerEvent) {
      val content = event.content
      val service = project.service<GoEscapeAnalysisService>()
      // Non-results tab (e.g., loading panel) or already cleaned up by replaceOrAddContent
      service.tabDataMap.remove(content) ?: return
      // Tabs closed through closeSelectedTab are marked with CLOSED_FROM_NOTIFICATION and aren't reported here
      if (content.getUserData(CLOSED_FROM_NOTIFICATION) != true) {
        GoEscapeAnalysisUsageCollector.triggerClose(project, GoEscapeAnalysisUsageCollector.Place.TOOL_WINDOW_TAB)
      }
      if (service.selectedTab == content) service.clearOutput()
    }
  }
}
