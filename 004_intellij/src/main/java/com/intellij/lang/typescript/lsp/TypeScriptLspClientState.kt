/*
 * Tracks which files a TypeScript language server has been told about and turns each update
 * command into an ordered batch of open, change, close, rename and config-reload commands.
 * getCommandsWithStateUpdate compares the command's changed-file map with the per-file snapshots
 * in myUpdateFiles and with the external config set. It returns closures that commit the new state
 * instead of writing it directly, so nothing is stored until the caller runs them. CommandFactory
 * builds the concrete notifications; its reload and external-project hooks return null unless
 * overridden. LastUpdateInfo holds the snapshot of what was last sent for one file.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.concurrency.ConcurrentCollectionFactory
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.javascript.service.protocol.LocalFilePath
import com.intellij.lang.typescript.compiler.languageService.TypeScriptServerServiceImpl
import com.intellij.lang.typescript.lsp.TypeScriptLspClientCommandExecutor.Companion.logger
import com.intellij.lang.typescript.lsp.TypeScriptLspClientCommandExecutor.LspServerCommand
import com.intellij.lang.typescript.lsp.TypeScriptLspClientCommandExecutor.LspServerDidChangeNotification
import com.intellij.lang.typescript.lsp.TypeScriptLspClientCommandExecutor.LspServerDidCloseNotification
import com.intellij.lang.typescript.lsp.TypeScriptLspClientCommandExecutor.LspServerDidOpenNotification
import com.intellij.lang.typescript.lsp.TypeScriptLspClientCommandExecutor.LspServerUpdateCommand
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.ex.DocumentEx
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.platform.lsp.api.LspClient
import com.intellij.platform.lsp.impl.documentSync.LspDidChangeUtil
import com.intellij.psi.PsiManager
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.containers.CollectionFactory
import com.intellij.util.containers.addIfNotNull
import org.jetbrains.annotations.ApiStatus
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

@ApiStatus.Experimental
open class TypeScriptLspClientState(
  protected val client: LspClient,
  protected val commandFactory: CommandFactory,
) {
  protected val project: Project
    get() = client.project

  /**
   * Pairs the commands to send with deferred closures that replace myUpdateFiles and
   * myExternalConfigs; the closures change nothing until the caller invokes them.
   */
  data class CommandsWithStateUpdate(
    val commands: List<LspServerCommand>,
    val stateUpdates: List<() -> Unit>
  )

  /**
   * Snapshot of what was last sent per file; having a key here means the server has the file open,
   * and a changed file without a key is opened on the next update.
   */
  private val myUpdateFiles = ConcurrentHashMap<VirtualFile, LastUpdateInfo>()
  /**
   * Files that are never put in the close set even when an update command omits them; the code
   * here only reads this set.
   */
  private val myOpenedFilesByEvent = ConcurrentCollectionFactory.createConcurrentSet<VirtualFile>()
  /**
   * Config files with non-standard names for which an external-project open was produced; the next
   * update diffs against this set to decide which to open or close.
   */
  private val myExternalConfigs = ConcurrentCollectionFactory.createConcurrentSet<VirtualFile>()

  open fun getCommandsWithStateUpdate(command: LspServerUpdateCommand): CommandsWithStateUpdate {
    return getUpdateFilesServiceObject(command)
  }

  /**
   * Only touches files that are already tracked: for an untracked file the lambda returns null, so
   * compute leaves no entry and never starts tracking it.
   */
  protected fun updateModStampFor(file: VirtualFile, newModSequence: Int) {
    myUpdateFiles.compute(file) { _, info ->
      info?.let { LastUpdateInfo(info, newModSequence) }
    }
  }

  private fun getConfigForFile(virtualFile: VirtualFile): TypeScriptConfig? {
    return TypeScriptConfigUtil.getConfigForFile(project, virtualFile)
  }

  /**
   * Tracked files missing from the command are closed, untracked ones are opened, and tracked ones
   * with new stamps are changed. Then every tracked file whose URI no longer matches the stored
   * one is closed under its old URI and reopened under the new one. Everything is collected into
   * local collections first, so myUpdateFiles stays unchanged while it is being iterated.
   */
  @RequiresReadLock
  private fun getUpdateFilesServiceObject(command: LspServerUpdateCommand): CommandsWithStateUpdate {
    val currentChangedFiles = command.changedFilesToTimeStamp
    val unsavedContents = command.unsavedFilesContent
    val currentFiles = currentChangedFiles.keys
    val filesToClose = getFilesToClose(currentFiles)

    val cacheUpdates = mutableListOf<() -> Unit>()
    val filesToOpen = getFilesToOpen(currentChangedFiles)
    val changedFiles = getFilesToChange(currentChangedFiles, filesToOpen)
    val toUpdateCache = HashMap<VirtualFile, LastUpdateInfo>()
    // Only files that have unsaved content and are not being closed get an open command; each
    // one's snapshot goes into toUpdateCache so the commit closure starts tracking it.
    val toOpen = filesToOpen
      .asSequence()
      .filter { !filesToClose.contains(it) && unsavedContents.containsKey(it) }
      .map { el ->
        val document = unsavedContents[el]!!
        val timestampObject = currentChangedFiles[el]
        val text = getPreprocessedDocumentText(el, document)
        // A missing timestamp is stored as -1, which getFilesToChange treats as unknown, so the
        // next update always sends a change for this file.
        val timestamp: Long = timestampObject ?: -1
        val file = PsiManager.getInstance(project).findFile(el)
        val config = TypeScriptConfigUtil.getConfigForPsiFile(file)
        val value = createLastUpdateInfo(
          el,
          config?.configFile,
          text,
          text,
          timestamp,
          (document as DocumentEx).modificationSequence
        )
        toUpdateCache[el] = value
        commandFactory.createOpenCommand(el, document)
      }
      .toList()
    val toCloseByRename = mutableListOf<LspServerCommand>()
    val toOpenByRename = mutableListOf<LspServerCommand>()
    val filesToCloseByRename = mutableSetOf<VirtualFile>()
    val configsToReload = mutableSetOf<TypeScriptConfig>()
    val filesToOpenByRename = mutableSetOf<VirtualFile>()
    // Files whose URI differs from the stored one were renamed or moved: reopen them under the new URI
    myUpdateFiles.forEach { (file, storedInfo) ->
      val fileNameCache = CachedValuesManager.getManager(project).getCachedValue(project) {
        CachedValueProvider.Result.create(
          CollectionFactory.createConcurrentWeakMap<Any, Any>(),
          VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS
        )
      } as MutableMap<VirtualFile, String>
      val newPath = fileNameCache.computeIfAbsent(file) { client.descriptor.getFileUri(it) }
      val oldPath = storedInfo.myLastPath
      if (newPath != oldPath) {
        toCloseByRename.add(commandFactory.createCloseCommand(oldPath))
        filesToCloseByRename.add(file)
        // A file that is also being closed in this batch only gets the close under its old URI;
        // the toClose filter below skips it, so the server sees a single close.
        if (file !in filesToOpen && file !in filesToClose) {
          // Without a snapshot from this call, one is built from the document only if the file
          // really changed; otherwise the stored snapshot is reused. The null config is replaced
          // on the next lines.
          val updateInfo = toUpdateCache[file] ?: unsavedContents[file]?.takeIf { file in changedFiles }?.let { document ->
            createLastUpdateInfo(
              file,
              null,
              getPreprocessedDocumentText(file, document),
              document.immutableCharSequence,
              currentChangedFiles[file] ?: -1,
              (document as DocumentEx).modificationSequence
            )
          }
          val config = getConfigForFile(file)
          // Prefers info built from the current document in this call, so a file changed and renamed
          // in one batch keeps its newest text and stamps.
          val info = updateInfo ?: storedInfo
          val info1 = LastUpdateInfo(info, newPath, config?.configFile)
          unsavedContents[file]?.let {
            toOpenByRename.add(commandFactory.createOpenCommand(file, it))
          } ?: logger.error("No document found for $file in unsavedContents: ${unsavedContents}")
          toUpdateCache[file] = info1
          filesToOpenByRename.add(file)
          // Both the file's current config and its previous one, when they differ, are reloaded so
          // each project picks up or drops the moved file.
          config?.let { configsToReload.add(it) }
          storedInfo.configFile?.let {
            val file2 = if (it != config?.configFile) it else null
            file2?.let { configFile ->
              val service = project.service<TypeScriptConfigService>()
              val parseConfigFile = service.parseConfigFile(configFile)
              parseConfigFile?.let { c -> configsToReload.add(c) }
            }
          }
        }
      }

    }
    // Files reopened after a rename are skipped because their open already carries the full text.
    // A file missing from myUpdateFiles or from the timestamp map is logged and dropped, not sent.
    val toChange = changedFiles
      .asSequence()
      .filter { !filesToClose.contains(it) && !filesToOpenByRename.contains(it) }.mapNotNull { file ->
        unsavedContents[file]?.let { document: Document ->
          val newDocumentText = document.immutableCharSequence
          val newText = preprocessDocumentText(file, newDocumentText)
          val info = myUpdateFiles[file] ?: run {
            logger.error("myUpdateFiles does not contain $file")
            return@let null
          }
          val newTimestamp = currentChangedFiles[file] ?: run {
            logger.error("currentChangedFiles does not contain $file")
            return@let null
          }
          val value = createLastUpdateInfo(
            file,
            info.configFile,
            newText,
            newDocumentText,
            newTimestamp,
            (document as DocumentEx).modificationSequence
          )
          toUpdateCache[file] = value
          commandFactory.createChangeCommand(file, document)
        }
      }
      .toList()
    // Files closed under their old URI by the rename pass are skipped here so they are not closed
    // twice.
    val toClose = filesToClose
      .asSequence()
      .filter { !filesToCloseByRename.contains(it) }
      .map { commandFactory.createCloseCommand(client.descriptor.getFileUri(it)) }
      .toList()
    // The new state is built on a copy, and the closure later clears myUpdateFiles and refills it,
    // so closed files disappear and new snapshots replace old ones in one step.
    val newUpdateFiles = HashMap(myUpdateFiles)
    filesToClose.forEach {
      newUpdateFiles.remove(it)
    }
    newUpdateFiles.putAll(toUpdateCache)
    cacheUpdates.add { myUpdateFiles.apply { clear(); putAll(newUpdateFiles) } }
    // With nothing to send, the state closure is still returned but external configs are not
    // recomputed, so myExternalConfigs stays as it is.
    if (toChange.isEmpty() && toClose.isEmpty() && toOpen.isEmpty() && toCloseByRename.isEmpty() && toOpenByRename.isEmpty()) {
      return CommandsWithStateUpdate(listOf(), cacheUpdates)
    }
    // External configs are computed over every file tracked after this update plus the
    // event-opened files.
    val openOrUpdatedFiles = HashSet<VirtualFile>(myOpenedFilesByEvent).apply { addAll(newUpdateFiles.keys) }
    val actualExternalConfigs = getNonStandardConfigsForFiles(openOrUpdatedFiles)
    val andUpdateExternalConfigsCommand = getAndUpdateExternalConfigsCommand(actualExternalConfigs)
    val openExternal = andUpdateExternalConfigsCommand.first
    val closeExternal = andUpdateExternalConfigsCommand.second
    cacheUpdates.add {
      myExternalConfigs.apply { clear(); addAll(actualExternalConfigs) }
    }

    // The old URI of a renamed file is closed before the same file is opened under its new URI;
    // reloads and external-project opens come first, and external-project closes come last.
    val result = mutableListOf<LspServerCommand>()
    addReloadCommands(configsToReload, result)
    result.addAll(openExternal)
    result.addAll(toCloseByRename)
    result.addAll(toOpen)
    result.addAll(toOpenByRename)
    result.addAll(toChange)
    result.addAll(toClose)
    result.addAll(closeExternal)
    return CommandsWithStateUpdate(result, cacheUpdates)
  }

  protected fun getPreprocessedDocumentText(file: VirtualFile, document: Document): CharSequence {
    val text: CharSequence = document.immutableCharSequence
    return preprocessDocumentText(file, text)
  }

  /**
   * Line separators are converted back to the file's original ones, so the recorded length and
   * line metrics match the file's own separators rather than the document's.
   */
  private fun preprocessDocumentText(file: VirtualFile, text: CharSequence) =
    JSLanguageServiceUtil.convertLineSeparatorsToFileOriginal(project, text, file)

  /**
   * Plain set differences: with stored {a, b} and actual {b, c}, c is opened and a is closed,
   * while b is left alone.
   */
  private fun getAndUpdateExternalConfigsCommand(actualExternalConfigs: Set<VirtualFile>)
    : Pair<Collection<LspServerCommand>, Collection<LspServerCommand>> {

    val toClose = HashSet(myExternalConfigs).apply { removeAll(actualExternalConfigs) }
    val toOpen = HashSet(actualExternalConfigs).apply { removeAll(myExternalConfigs) }
    return toOpen.convertToCommands(commandFactory::createOpenExternalProjectCommand) to
           toClose.convertToCommands(commandFactory::createCloseExternalProjectCommand)
  }

  @RequiresReadLock
  private fun getNonStandardConfigsForFiles(files: Collection<VirtualFile>): Set<VirtualFile> {
    // Only configs with non-standard names count; files without a config are dropped.
    return files.asSequence()
      .mapNotNull { getConfigForFile(it) }
      .filter(TypeScriptConfigUtil::isNonStandardName)
      .map(TypeScriptConfig::getConfigFile)
      .toSet()
  }

  /**
   * Changed files that are not tracked yet, which the caller opens instead of changing.
   */
  private fun getFilesToOpen(currentChangedFiles: Map<VirtualFile, Long>): MutableCollection<VirtualFile> =
    currentChangedFiles.keys.filterTo(HashSet()) { !myUpdateFiles.containsKey(it) }

  /**
   * A tracked file counts as changed unless both timestamps are non-negative and equal; then it
   * counts only if its cached document's modification sequence differs. Example: stored timestamp
   * 5 and sequence 10, incoming 5, document sequence 12, so it is changed. With no cached
   * document, it is not.
   */
  private fun getFilesToChange(currentChangedFiles: Map<VirtualFile, Long>,
                               filesToOpen: Collection<VirtualFile>): Collection<VirtualFile> {
    val realChangedFiles = mutableListOf<VirtualFile>()
    currentChangedFiles.forEach { (file: VirtualFile, modified: Long) ->
      if (filesToOpen.contains(file)) {
        return@forEach
      }
      val lastUpdateInfo = myUpdateFiles[file]

      if (lastUpdateInfo == null) {
        // Reached when a changed file that is not being opened is also not tracked; it is logged
        // and no change is sent.
        logger.error("Incorrect cache")
        return@forEach
      }
      val timeStamp = lastUpdateInfo.myTimestamp
      if (modified >= 0 && timeStamp != -1L && modified == timeStamp) {
        val document = FileDocumentManager.getInstance().getCachedDocument(file)
        if (document != null && (document as DocumentEx).modificationSequence != lastUpdateInfo.myModSequence) {
          realChangedFiles.add(file)
        }
        return@forEach
      }
      realChangedFiles.add(file)
    }
    return realChangedFiles
  }

  /**
   * Immutable snapshot of the last text sent for a file. The config file is held through a
   * WeakReference, so configFile reads null once that VirtualFile has been collected.
   */
  class LastUpdateInfo {
    val myTimestamp: Long
    val myModSequence: Int
    val myContentLength: Long
    val myLineCount: Int
    val myLastLineStartOffset: Int
    val myLastPath: String
    private val configFileRef: WeakReference<VirtualFile>?
    val myLastText: CharSequence?

    val configFile: VirtualFile?
      get() = configFileRef?.get()

    /**
     * Used for renames: keeps the stamps and text metrics but takes the new URI and config.
     */
    constructor(
      toCopy: LastUpdateInfo,
      newPath: String,
      newConfig: VirtualFile?
    ) {
      myTimestamp = toCopy.myTimestamp
      myModSequence = toCopy.myModSequence
      myContentLength = toCopy.myContentLength
      myLineCount = toCopy.myLineCount
      myLastLineStartOffset = toCopy.myLastLineStartOffset
      myLastPath = newPath
      myLastText = toCopy.myLastText
      configFileRef = newConfig?.let { WeakReference(it) }
    }

    constructor(
      path: String,
      configFile: VirtualFile?,
      timestamp: Long,
      modSequence: Int,
      contentLength: Long,
      lineCount: Int,
      lastLineStartOffset: Int,
      text: CharSequence?
    ) {
      myTimestamp = timestamp
      myModSequence = modSequence
      myContentLength = contentLength
      myLineCount = lineCount
      myLastLineStartOffset = lastLineStartOffset
      myLastPath = path
      myLastText = text

      configFileRef = configFile?.let { WeakReference(it) }
    }

    /**
     * Keeps everything, including the same weak config reference, and replaces only the
     * modification sequence.
     */
    constructor(toCopy: LastUpdateInfo, newModSequence: Int) {
      myTimestamp = toCopy.myTimestamp
      myModSequence = newModSequence
      myContentLength = toCopy.myContentLength
      myLineCount = toCopy.myLineCount
      myLastLineStartOffset = toCopy.myLastLineStartOffset
      myLastPath = toCopy.myLastPath
      myLastText = toCopy.myLastText
      configFileRef = toCopy.configFileRef
    }
  }

  /**
   * Tracked files the update no longer lists, excluding ones kept open by event.
   */
  private fun getFilesToClose(currentFiles: Set<VirtualFile>): Set<VirtualFile> =
    myUpdateFiles.keys.filterTo(HashSet()) { !currentFiles.contains(it) && !myOpenedFilesByEvent.contains(it) }

  private fun addReloadCommands(configsToReload: Collection<TypeScriptConfig>, result: MutableList<LspServerCommand>) {
    configsToReload.forEach {
      // A config without a usable project file name is skipped; null commands from the factory are
      // dropped.
      val projectFileName = LocalFilePath.create(TypeScriptConfigUtil.getConfigProjectFileName(it)) ?: return@forEach
      result.addIfNotNull(commandFactory.createReloadProjectCommand(projectFileName))
    }
  }

  /**
   * Line count, last-line offset and length come from the given text, while the snapshot stores
   * unprocessedText. Callers pass preprocessed text for the metrics.
   */
  private fun createLastUpdateInfo(
    el: VirtualFile,
    configFile: VirtualFile?,
    text: CharSequence,
    unprocessedText: CharSequence,
    newTimestamp: Long,
    newModSequence: Int
  ): LastUpdateInfo {
    val lineCount = TypeScriptServerServiceImpl.getLineCountForText(text)
    val lastLineStartOffset = TypeScriptServerServiceImpl.getLastLineStartOffsetFromText(text, lineCount)
    val newContentLength = text.length.toLong()
    val path = client.descriptor.getFileUri(el)
    return LastUpdateInfo(
      path,
      configFile,
      newTimestamp,
      newModSequence,
      newContentLength,
      lineCount,
      lastLineStartOffset,
      unprocessedText // TODO -- need to preprocess?
    )
  }

  /**
   * Maps files to URIs and drops null factory results, so with the default factory the set is
   * empty.
   */
  private fun Set<VirtualFile>.convertToCommands(factory: (String) -> LspServerCommand?) = asSequence()
    .map { client.descriptor.getFileUri(it) }
    .mapNotNull { factory(it) }.toSet()

  /**
   * Builds the LSP notifications; the reload and external-project hooks return null here, so no
   * such commands are sent unless a subclass supplies them.
   */
  open class CommandFactory(private val client: LspClient) {
    open fun createOpenCommand(file: VirtualFile, document: Document): LspServerCommand {
      val fileUri = client.descriptor.getFileUri(file)
      val languageId = client.descriptor.getLanguageId(file)
      // The version comes from the client for this document, so the open is matched with later
      // change notifications.
      val documentVersion = client.getDocumentVersion(document)
      val text = document.text
      return LspServerDidOpenNotification(fileUri, languageId, documentVersion, text)
    }

    open fun createCloseCommand(uri: String): LspServerCommand {
      return LspServerDidCloseNotification(uri)
    }

    // Always sends the full document text as one change, not incremental edits.
    open fun createChangeCommand(file: VirtualFile, document: Document): LspServerCommand {
      return LspServerDidChangeNotification(
        LspDidChangeUtil.createFullDidChangeParams(client, document, file)
      )
    }

    open fun createReloadProjectCommand(projectFileName: LocalFilePath): LspServerCommand? = null

    open fun createOpenExternalProjectCommand(projectFileName: String): LspServerCommand? = null

    open fun createCloseExternalProjectCommand(projectFileName: String): LspServerCommand? = null
  }
}
