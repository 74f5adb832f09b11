/*
 * Provides an abstract TypeScript language service that delegates its work to an LSP client, which
 * it looks up by provider class on each access rather than storing. A client-manager listener
 * keeps one PendingDiagnosticsInfo per file in push mode. Opening or editing a file resets its
 * counter, and each published diagnostic batch advances it. Highlighting first commits documents.
 * It then either waits, with a bounded timeout, for those pushes before reading the client's
 * cached diagnostics, or pulls diagnostics directly, and filters the results twice. Completion,
 * navigation and quick info go through the client's request executor, and restart() stops the
 * clients and drops the caches of both the evaluation support and the request queue.
 */
package com.intellij.lang.typescript.lsp

import com.google.gson.JsonElement
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.lang.javascript.completion.createLookupElementWithSymbol
import com.intellij.lang.javascript.documentation.JSDocumentationUtils
import com.intellij.lang.javascript.ecmascript6.TypeScriptAnnotatorCheckerProvider
import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.service.adjustIntoIdentifier
import com.intellij.lang.javascript.service.createServerLifecycleSpanIfNeeded
import com.intellij.lang.javascript.service.normalizedNameAndPath
import com.intellij.lang.javascript.service.JSLanguageServiceUsagesCollector
import com.intellij.lang.javascript.service.TypeScriptServiceOutOfMemoryDetector
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.typescript.compiler.PrioritySuspendingTaskQueue
import com.intellij.lang.typescript.compiler.PrioritySuspendingTaskQueueFactory
import com.intellij.lang.typescript.compiler.TypeScriptLanguageServiceAnnotatorCheckerProvider
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.lang.typescript.compiler.TypeScriptServiceEvaluationSupport
import com.intellij.lang.typescript.compiler.TypeScriptServiceHolder
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommand
import com.intellij.lang.typescript.compiler.TypeScriptServiceRestarter
import com.intellij.lang.typescript.compiler.languageService.TypeScriptAnnotationErrorFilter
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil
import com.intellij.lang.typescript.compiler.languageService.TypeScriptMessageBus
import com.intellij.lang.typescript.compiler.languageService.ide.decorateTypeScriptServiceLookupElement
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompletionItem
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptQuickInfoResponse
import com.intellij.lang.typescript.tsc.TypeScriptServiceEvaluationSupportBase
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspClient
import com.intellij.platform.lsp.api.LspClientManager
import com.intellij.platform.lsp.api.LspClientManagerListener
import com.intellij.platform.lsp.api.LspIntegrationProvider
import com.intellij.platform.lsp.api.customization.LspCompletionCustomizer
import com.intellij.platform.lsp.api.customization.LspCompletionSupport
import com.intellij.platform.lsp.impl.LspClientImpl
import com.intellij.platform.lsp.impl.features.completion.processCompletionItemsImpl
import com.intellij.platform.lsp.impl.features.documentation.LspDocumentationData
import com.intellij.platform.lsp.impl.features.documentation.createLspDocumentationData
import com.intellij.platform.lsp.impl.features.highlighting.DiagnosticAndQuickFixes
import com.intellij.platform.lsp.util.getOffsetInDocument
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.text.SemVer
import io.opentelemetry.api.trace.Span
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.eclipse.lsp4j.MarkupContent
import org.jetbrains.annotations.ApiStatus
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future
import java.util.stream.Stream

/**
 * Base implementation of [TypeScriptService] powered by the Language Server Protocol.
 */
abstract class BaseLspTypeScriptService(
  protected val project: Project,
  private val providerClass: Class<out LspIntegrationProvider>,
  private val descriptor: TypeScriptLspClientDescriptor?,
) : TypeScriptService, Disposable {
  /**
   * Per-file push-diagnostics trackers; entries are created on open or edit and removed once the
   * expected number of pushes has arrived.
   */
  private val pendingDiagnostics = ConcurrentHashMap<VirtualFile, PendingDiagnosticsInfo>()
  /**
   * May be null when no lifecycle span is needed; the evaluation support exposes it as its service
   * lifespan.
   */
  protected val myLifecycleSpan: Span? = createServerLifecycleSpanIfNeeded(javaClass, "LSP Server Lifecycle")

  /**
   * Queue for custom commands from executeCustomTsCommandOnRequestQueue; restart() drops its
   * caches.
   */
  protected val requestQueue: PrioritySuspendingTaskQueue =
    service<PrioritySuspendingTaskQueueFactory>().createQueue()

  /**
   * Holds a reference back to this service and forwards its queue, commit and fallback settings to
   * it.
   */
  override val typeEvaluationSupport: BaseLspTypeScriptServiceEvaluationSupport =
    BaseLspTypeScriptServiceEvaluationSupport(project, this)

  /**
   * The lazy delegate runs the usage event once, on first access, and yields an empty lambda, so
   * calling lazyInit() again does nothing for this instance.
   */
  val lazyInit: () -> Unit by lazy {
    JSLanguageServiceUsagesCollector.triggerServiceFirstStart(project, javaClass);
    {
    }
  }

  /**
   * The listener is registered with this service as its parent disposable, and the service adds
   * itself to the project's TypeScriptServiceHolder.
   */
  init {
    LspClientManager.getInstance(project).addListener(object : LspClientManagerListener {
      override fun fileOpened(lspClient: LspClient, file: VirtualFile) {
        // Events for other clients are ignored; the comparison reads the lspClient getter, which
        // asks the manager again each time.
        if (lspClient != this@BaseLspTypeScriptService.lspClient) return
        // Only push mode tracks pending diagnostics; with PullDiagnostics the event is ignored.
        val diagnosticsConfiguration = diagnosticsConfiguration as? PublishDiagnostics ?: return
        // An existing entry is reused, and expectDiagnostics resets its counter so that pushes
        // received before this open no longer count.
        pendingDiagnostics.computeIfAbsent(file) { PendingDiagnosticsInfo(diagnosticsConfiguration.expectedPushDiagnosticsCount) }
          .expectDiagnostics()
      }

      // Edits are handled like opens, so the diagnostics that arrive after an edit are the ones
      // waited for.
      override fun fileEdited(lspClient: LspClient, file: VirtualFile) {
        if (lspClient != this@BaseLspTypeScriptService.lspClient) return
        val diagnosticsConfiguration = diagnosticsConfiguration as? PublishDiagnostics ?: return
        pendingDiagnostics.computeIfAbsent(file) { PendingDiagnosticsInfo(diagnosticsConfiguration.expectedPushDiagnosticsCount) }
          .expectDiagnostics()
      }

      override fun diagnosticsReceived(lspClient: LspClient, file: VirtualFile) {
        if (lspClient != this@BaseLspTypeScriptService.lspClient) return
        // Pushes for files with no entry, for example files never opened through this client, are
        // ignored.
        val info = pendingDiagnostics[file]
        if (info != null) {
          info.diagnosticsReceived()
          // The two-argument remove deletes the entry only while it still maps to this info, so a
          // newer entry for the same file is kept.
          if (info.isCompleted) pendingDiagnostics.remove(file, info)
        }
      }
    }, this)
    // e.g. a changed inlay-hint setting restarts the project's services
    TypeScriptServiceRestarter.register(this) { if (it == project) restart() }
    project.service<TypeScriptServiceHolder>().add(this)
  }

  @Deprecated("Use constructor with descriptor")
  constructor(project: Project, providerClass: Class<out LspIntegrationProvider>) : this(project, providerClass, null)

  /**
   * Sealed, so the when in getLspDiagnosticsAndQuickFixes must cover both configurations without
   * an else branch.
   */
  sealed interface DiagnosticsConfiguration

  /**
   * Indicates that server pushes diagnostics to the client.
   */
  data class PublishDiagnostics(val expectedPushDiagnosticsCount: Int) : DiagnosticsConfiguration

  /**
   * Indicates that client should pull diagnostics from server.
   */
  object PullDiagnostics : DiagnosticsConfiguration

  /**
   * Defaults to push mode with one expected push per open or edit; subclasses may expect more
   * pushes or switch to pulling.
   */
  protected open val diagnosticsConfiguration: DiagnosticsConfiguration
    get() = PublishDiagnostics(expectedPushDiagnosticsCount = 1)

  /**
   * Returns at once when the file has no pending entry, because its diagnostics already completed
   * or were never expected. On timeout, withTimeoutOrNull yields null and the caller continues
   * without error, reading whatever diagnostics the client holds.
   */
  private suspend fun awaitPublishDiagnostics(file: VirtualFile, timeoutMillis: Long = 15000) {
    val deferred = pendingDiagnostics[file]?.deferred ?: return
    withTimeoutOrNull(timeoutMillis.toDuration(DurationUnit.MILLISECONDS)) { deferred.await() }
  }

  /**
   * Counts pushes since the last open or edit. For example, with an expected count of 2: a push
   * makes count 1, an edit resets it to 0, and two more pushes reach 2 and complete the deferred.
   */
  private class PendingDiagnosticsInfo(val expectedPushDiagnosticsCount: Int) {
    private val _deferred = CompletableDeferred<Unit>()
    val deferred: Deferred<Unit>
      get() = _deferred
    private var count = 0

    val isCompleted: Boolean
      get() = _deferred.isCompleted

    /**
     * Once the deferred is complete, the reset has no further effect, because diagnosticsReceived
     * ignores completed instances.
     */
    fun expectDiagnostics() {
      synchronized(this@PendingDiagnosticsInfo) {
        count = 0
      }
    }

    /**
     * Both mutators lock the instance so that a reset and an increment cannot interleave.
     */
    fun diagnosticsReceived() {
      synchronized(this@PendingDiagnosticsInfo) {
        if (!_deferred.isCompleted) {
          count++
          if (count >= expectedPushDiagnosticsCount) {
            _deferred.complete(Unit)
          }
        }
      }
    }
  }

  /**
   * Passed to LspAnnotationError.create for every highlighting error this service reports.
   */
  open val prefix: String
    get() = name

  /**
   * Non-null only when the current client's descriptor is a JSFrameworkLspClientDescriptor.
   */
  val oomDetector: TypeScriptServiceOutOfMemoryDetector?
    get() = lspClient?.descriptor?.let { it as? JSFrameworkLspClientDescriptor }?.oomDetector

  /**
   * Taken from the same framework descriptor, so the version is null without a client or with
   * another descriptor type.
   */
  override val serviceVersion: SemVer?
    get() = lspClient?.descriptor?.let { it as? JSFrameworkLspClientDescriptor }?.version

  /**
   * Returns the first [LspClientImpl] registered for the provider class of this service, or `null` if there is none.
   *
   * Triggers [lazyInit] when a client is found.
   */
  val lspClient: LspClientImpl?
    get() {
      // Queried on every access, so a restarted client is picked up without any caching here.
      val clients = LspClientManager.getInstance(project).getClients(providerClass)
      val clientImpl: LspClientImpl? = clients.firstOrNull() as? LspClientImpl
      if (clientImpl != null) lazyInit() // TODO what about different environment?
      return clientImpl
    }

  /**
   * Returns LspClient for this service.
   *
   * If a descriptor is set, this method launches the server as a side effect; otherwise it waits for an already started one.
   * Make sure, you have only one LSP server for this service.
   */
  protected suspend fun forceInitLspClient(): LspClientImpl? {
    // With a descriptor, the server is launched if needed, and the lambda rereads lspClient
    // afterwards. Without a descriptor, it only waits for a client that may already exist.
    return if (descriptor != null) forceInitializeServer({ lspClient }, project, providerClass, descriptor)
    else awaitInitializedServer(lspClient)
  }

  /**
   * False without a client; true for non-Node descriptors; otherwise the Node descriptor's own
   * flag.
   */
  val isTargetRunInitialized: Boolean
    get() = lspClient?.descriptor?.let {
      if (it is JSNodeLspClientDescriptor) it.isTargetRunInitialized else true
    } == true

  override fun isTypeEvaluationEnabled(): Boolean = false

  /**
   * Forwarded by the evaluation support as its fallbackToBuiltInTypeEngine setting.
   */
  open val fallbackToBuiltInTypeEngine = true

  override fun isDisabledByContext(context: VirtualFile): Boolean = false

  /**
   * Reading lspClient here also triggers lazyInit when a client exists.
   */
  override fun isServiceCreated(): Boolean = lspClient != null

  /**
   * Restarts language service (if already started).
   */
  final override fun restart() {
    // The Throwable attached to the debug message records the call stack that requested the
    // restart.
    if (thisLogger().isDebugEnabled) thisLogger().debug("Restart language service %s.".format(this.name), Throwable())
    LspClientManager.getInstance(project).stopAndRestartClientsIfNeeded(providerClass)
    // Listeners are notified after the clients are restarted, and then both caches are dropped so
    // no results from the old server remain.
    TypeScriptMessageBus.get(project).changed()
    typeEvaluationSupport.dropCaches()
    requestQueue.dropCaches()
  }

  override fun openEditor(file: VirtualFile) {}

  override fun closeLastEditor(file: VirtualFile) { }

  override fun getCompletionMergeStrategy(
    parameters: CompletionParameters,
    file: PsiFile,
    context: PsiElement,
  ): TypeScriptService.CompletionMergeStrategy = TypeScriptLanguageServiceUtil.getCompletionMergeStrategy(parameters, file, context)

  override fun canHighlight(file: PsiFile): Boolean =
    TypeScriptAnnotatorCheckerProvider.getCheckerProvider(file) is TypeScriptLanguageServiceAnnotatorCheckerProvider

  /**
   * Returns null when no client can be obtained or the completion customizer has the wrong type.
   * The request is built inside a read action, but its future is awaited outside it.
   */
  override suspend fun getCompletionItemsSuspending(
    virtualFile: VirtualFile,
    document: Document,
    offset: Int,
    parameters: CompletionParameters,
  ): List<TypeScriptService.CompletionEntry>? {
    val client = forceInitLspClient() ?: return null
    val completionSupport = client.descriptor.lspCustomization.completionCustomizer
    if (completionSupport !is BaseLspTypeScriptServiceCompletionSupport) {
      Logger.getInstance(BaseLspTypeScriptService::class.java).warn("Unsupported LspCompletionCustomizer instance. Make sure that your LspClientDescriptor uses BaseLspTypeScriptServiceCompletionSupport.")
      return null
    }

    val completionItems = readAction {
      client.requestExecutor.getCompletionListAsync(virtualFile, offset, parameters.isAutoPopup)
    }.await()

    // A null list or null items from the server yields null; otherwise each item is wrapped
    // together with the completion parameters.
    return completionItems?.items?.map {
      LspCompletionEntry(completionSupport as LspCompletionSupport, parameters, it)
    }
  }

  override fun processCompletionEntries(
    document: Document,
    offset: Int,
    resultSet: CompletionResultSet,
    completionEntries: List<TypeScriptService.CompletionEntry>,
  ) {
    // Without a current client, no entries are added to the result set.
    val lspServer = lspClient ?: return
    processCompletionItemsImpl(lspServer, document, offset, resultSet, completionEntries) { lspCompletionEntry ->
      decorateTypeScriptServiceLookupElement(lspCompletionEntry.createLookupElement())
    }
  }

  /**
   * Converts [TypeScriptCompletionItem]s into lookup elements, attaching TypeScript symbol information where available.
   */
  fun processSymbolCompletionItems(
    document: Document,
    offsetInDocument: Int,
    resultSet: CompletionResultSet,
    items: List<TypeScriptCompletionItem>,
    parameters: CompletionParameters,
  ) {
    // When there is no client, or the customizer is not an LspCompletionSupport, nothing is added
    // at all.
    val lspServer = lspClient
    val lspCompletionSupport = lspServer?.descriptor?.lspCustomization?.completionCustomizer
    if (lspServer != null && lspCompletionSupport is LspCompletionSupport) {
      val symbolLookupElements = mutableListOf<LookupElement>()
      processCompletionItemsImpl(lspServer, document, offsetInDocument, resultSet, items) { item ->
        processSymbolCompletionItem(lspCompletionSupport, parameters, symbolLookupElements, item)
      }

      // Symbol elements gathered by processSymbolCompletionItem are added in one batch after all
      // items have been processed.
      if (symbolLookupElements.isNotEmpty()) {
        resultSet.addAllElements(symbolLookupElements)
      }
    }
  }

  /**
   * There are three paths. For an item flagged useLspCompletionElement, a symbol element that
   * borrows the LSP element's lookup strings is returned directly. Otherwise any symbol element is
   * collected for the batch and null is returned. If no symbol element exists, the decorated plain
   * LSP element is returned.
   */
  private fun processSymbolCompletionItem(
    lspCompletionSupport: LspCompletionCustomizer,
    parameters: CompletionParameters,
    symbolLookupElements: MutableList<LookupElement>,
    item: TypeScriptCompletionItem,
  ): LookupElement? {
    if (item.useLspCompletionElement) {
      val createdLookupElement = (lspCompletionSupport as LspCompletionSupport).createLookupElement(parameters, item)

      if (createdLookupElement != null) {
        val symbolLookupElement = item.createLookupElementWithSymbol(parameters) { builder ->
          builder.withBaseLookupString(createdLookupElement.lookupString)
            .withLookupStrings(createdLookupElement.allLookupStrings)
        }

        if (symbolLookupElement != null) return symbolLookupElement
      }
    }

    // Reached also when the flagged path produced no LSP element or no symbol element.
    val symbolLookupElement = item.createLookupElementWithSymbol(parameters)

    if (symbolLookupElement != null) {
      // Symbol elements are collected and added to the result set all at once afterwards
      symbolLookupElements.add(symbolLookupElement)
      return null
    }
    else {
      return (lspCompletionSupport as LspCompletionSupport).createLookupElement(parameters, item)?.let { lookupElement ->
        decorateTypeScriptServiceLookupElement(lookupElement)
      }
    }
  }

  /**
   * False by default, so getNavigationFor returns an empty array unless a subclass enables it.
   */
  protected open val isServiceNavigationEnabled = false

  override fun getNavigationFor(
    document: Document,
    sourceElement: PsiElement,
    offsetInSourceElement: Int,
  ): Array<PsiElement> {
    if (!isServiceNavigationEnabled) return PsiElement.EMPTY_ARRAY
    val lspServer = lspClient ?: return PsiElement.EMPTY_ARRAY
    val virtualFile = FileDocumentManager.getInstance().getFile(document) ?: return PsiElement.EMPTY_ARRAY

    // The document offset is the element's start plus the offset inside it; for example, an
    // element starting at 120 with an inner offset of 3 queries offset 123.
    val definitions = lspServer.requestExecutor.getElementDefinitions(virtualFile, sourceElement.textRange.startOffset + offsetInSourceElement)
    return definitions.mapNotNull { locationLink ->
      val targetElementFile = lspServer.descriptor.findFileByUri(locationLink.targetUri) ?: return@mapNotNull null
      val targetPsiFile = PsiManager.getInstance(project).findFile(targetElementFile) ?: return@mapNotNull null
      val targetDocument = PsiDocumentManager.getInstance(project).getDocument(targetPsiFile) ?: return@mapNotNull null
      val offset = getOffsetInDocument(targetDocument, locationLink.targetSelectionRange.start)
      if (offset != null) {
        val leaf = targetPsiFile.findElementAt(offset)
        // A target that lands on the source leaf itself is dropped; other leaves are replaced by
        // their original element or parent.
        if (leaf == sourceElement) null else JSDocumentationUtils.getOriginalElementOrParentIfLeaf(leaf)
      }
      else {
        // When the selection start cannot be mapped into the document, the whole target file is
        // used.
        targetPsiFile
      }
    }.toTypedArray()
  }

  /**
   * Signature help is not provided; null is always returned.
   */
  override fun getSignatureHelp(file: PsiFile, offset: Int): Future<Stream<JSFunctionType>>? {
    return null
  }

  /**
   * Blocks the calling thread under the read lock while the documents are committed, then queries
   * the server.
   */
  @RequiresReadLock
  override fun getQuickInfoAt(
    usageElement: PsiElement,
    originalFile: VirtualFile,
  ): CompletableFuture<TypeScriptQuickInfoResponse> {
    val lspClient = lspClient ?: return CompletableFuture.completedFuture(null)

    // Make sure the server has the current state of the file before querying it.
    runBlockingCancellable { TypeScriptLspClientCommandExecutor.tsCommitDocuments(lspClient, originalFile) }

    val adjustedElement = usageElement.adjustIntoIdentifier()
    // An element without a text range yields a future completed with null.
    val localOffset = adjustedElement.textRange?.startOffset ?: return CompletableFuture.completedFuture(null)
    val injectedLanguageManager = InjectedLanguageManager.getInstance(project)
    // Maps an offset inside an injected fragment to the offset in the host file.
    val offset = injectedLanguageManager.injectedToHost(usageElement, localOffset)

    // A null reply from the server also completes the future with null.
    val content = TypeScriptLspClientCommandExecutor.tsGetQuickInfoAt(lspClient, originalFile, offset)
                  ?: run { return CompletableFuture.completedFuture(null) }

    val result = createQuickInfoResponse(content)
    return CompletableFuture.completedFuture(result)
  }

  /**
   * Unexpected definition languages or markup kinds are only logged; the content is still used as
   * TypeScript and Markdown.
   */
  @RequiresReadLock
  protected open fun createQuickInfoResponse(markupContent: MarkupContent): TypeScriptQuickInfoResponse {
    val quickInfo = TypeScriptQuickInfoResponse()
    val lspDocumentationData = createLspDocumentationData(markupContent)
    when (lspDocumentationData.definitionLanguage) {
      "tsx", "typescript" -> {}
      else -> Logger.getInstance(TypeScriptQuickInfoResponse::class.java).warn("Unexpected definition language: ${lspDocumentationData.definitionLanguage}, treating as TypeScript")
    }
    when (lspDocumentationData.descriptionMarkup) {
      LspDocumentationData.DescriptionMarkup.MARKDOWN -> {}
      else -> Logger.getInstance(TypeScriptQuickInfoResponse::class.java).warn("Unexpected description markup: ${lspDocumentationData.descriptionMarkup}, treating as Markdown")
    }
    quickInfo.displayString = lspDocumentationData.definitionCodeBlock
    quickInfo.documentation = lspDocumentationData.description
    return quickInfo
  }

  /**
   * Collects the LSP diagnostics for [file] and converts the accepted ones into annotation errors.
   */
  final override suspend fun highlightSuspending(file: PsiFile): List<LspAnnotationError>? {
    // When saveChangedConfigs reports true, null is returned and no errors are produced for this
    // pass.
    if (TypeScriptLanguageServiceUtil.saveChangedConfigs(file)) return null
    val virtualFile = file.virtualFile
    // A new filter is created per call. Diagnostics it rejects are dropped, as are those for which
    // createAnnotationError returns null.
    val lspDiagnosticsFilter = createLspDiagnosticsFilter()
    val lspDiagnosticAndQuickFixes = getLspDiagnosticsAndQuickFixes(virtualFile)
    val result = lspDiagnosticAndQuickFixes.mapNotNull {
      if (lspDiagnosticsFilter.accept(it.diagnostic)) createAnnotationError(it, virtualFile) else null
    }

    // Subclasses may override postProcessErrors; the default applies
    // TypeScriptAnnotationErrorFilter to each error.
    return postProcessErrors(file, result)
  }

  protected open fun postProcessErrors(file: PsiFile, list: List<LspAnnotationError>): List<LspAnnotationError> {
    val filter = TypeScriptAnnotationErrorFilter()
    return list.filter { error -> filter.accept(file, error) }
  }

  /**
   * Initializes the LSP client, commits the documents and returns diagnostics with quick fixes,
   * either waiting for the diagnostics published by the server or pulling them from it.
   */
  protected open suspend fun getLspDiagnosticsAndQuickFixes(virtualFile: VirtualFile): List<DiagnosticAndQuickFixes> {
    // Without a client there are no diagnostics, so an empty list is returned rather than null.
    val lspClient = forceInitLspClient() ?: return emptyList()
    // Committing first makes the server see the current text before its diagnostics are awaited or
    // pulled.
    TypeScriptLspClientCommandExecutor.tsCommitDocuments(lspClient, virtualFile)

    return when (val diagnosticsConfiguration = diagnosticsConfiguration) {
      is PublishDiagnostics -> {
        // Waits up to 15 seconds for the expected pushes, then reads the diagnostics the client
        // has cached.
        awaitPublishDiagnostics(virtualFile)
        lspClient.getDiagnosticsAndQuickFixes(virtualFile)
      }
      is PullDiagnostics -> {
        TypeScriptLspClientCommandExecutor.tsGetPullDiagnosticsAndQuickFixes(lspClient, virtualFile)
      }
    }
  }

  @ApiStatus.Internal
  suspend fun <T> executeCustomTsCommandOnRequestQueue(command: TypeScriptServiceQueueCommand<out JSLanguageServiceObject, T?>): T? {
    // The caller's coroutine context travels with the request, so the queue runs it under that
    // context.
    val context = currentCoroutineContext()
    return requestQueue.request(LspTypeScriptCompilerServiceCustomRequest(command, this, project, context))
  }

  protected suspend fun createAnnotationError(
    diagnosticAndQuickFixes: DiagnosticAndQuickFixes,
    virtualFile: VirtualFile,
  ): LspAnnotationError? {
    // Uses the file's canonical path and this service's prefix to build the error.
    return LspAnnotationError.create(project, diagnosticAndQuickFixes, virtualFile.canonicalPath, prefix)
  }

  protected open fun createLspDiagnosticsFilter(): TypeScriptLspDiagnosticsFilter = TypeScriptLspDiagnosticsFilter(project)

  /**
   * Executes a custom tsserver command through the LSP server, initializing the client first.
   */
  @ApiStatus.Experimental
  @ApiStatus.Internal
  suspend fun handleCustomTsServerCommand(
    command: TypeScriptServiceQueueCommand<out JSLanguageServiceObject, *>,
    requiresNewEval: Boolean,
  ): JsonElement? {
    // Returns null when no client can be obtained; otherwise the command's JSON result comes from
    // the client.
    val lspClient = forceInitLspClient() ?: return null
    return TypeScriptLspClientCommandExecutor.tsHandleCustomTsServerCommand(lspClient, command, requiresNewEval)
  }

  /**
   * Forwards service identity, lifespan span, fallback setting, document commits and queue
   * commands to the owning LSP service.
   */
  open class BaseLspTypeScriptServiceEvaluationSupport(
    project: Project,
    val lspTsService: BaseLspTypeScriptService,
  ) : TypeScriptServiceEvaluationSupportBase(project) {
    override val service: TypeScriptService
      get() = lspTsService

    override val serviceLifespan: Span?
      get() = lspTsService.myLifecycleSpan

    override val fallbackToBuiltInTypeEngine: Boolean
      get() = lspTsService.fallbackToBuiltInTypeEngine

    /**
     * Commits both the evaluated file and its project file, initializing the client first; it does
     * nothing when no client is available.
     */
    override suspend fun commitDocuments(updateContext: TypeScriptServiceEvaluationSupport.UpdateContextInfo) {
      val lspClient = lspTsService.forceInitLspClient() ?: return
      TypeScriptLspClientCommandExecutor.tsCommitDocuments(lspClient, updateContext.file, updateContext.projectFile)
    }

    override suspend fun <T> executeCommandOnRequestQueue(command: TypeScriptServiceQueueCommand<out JSLanguageServiceObject, T?>): T? {
      return lspTsService.executeCustomTsCommandOnRequestQueue(command)
    }

    /**
     * Prefers the URI from the client's descriptor and falls back to normalizedNameAndPath;
     * returns null when both are null.
     */
    override fun getFilePath(virtualFile: VirtualFile): CompletableFuture<String>? {
      return lspTsService.lspClient?.descriptor?.getFileUri(virtualFile)?.let { CompletableFuture.completedFuture(it) }
             ?: normalizedNameAndPath(virtualFile)?.let { CompletableFuture.completedFuture(it) }
    }

      /**
       * Uses the Node descriptor's asynchronous lookup when one is available; otherwise it
       * searches the local file system synchronously and returns null for a missing path.
       */
      override fun findLocalFileByPath(path: String): CompletableFuture<VirtualFile>? =
    (lspTsService.lspClient?.descriptor as? JSNodeLspClientDescriptor)?.findLocalFileByPathAsync(path)
    ?: LocalFileSystem.getInstance().findFileByPath(path)?.let { CompletableFuture.completedFuture(it) }

    /**
     * Hook for preprocessing JSON elements received from the server; returns [element] unchanged by default.
     */
    internal open suspend fun <T : JsonElement?> preprocessTscJsonElementTsOneToSixAndFork(element: T): T {
      return element
    }
  }

  /**
   * Nothing to release here; the listener registered in init is tied to this service as its parent
   * disposable.
   */
  override fun dispose() {}
}
