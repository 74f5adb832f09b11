package com.intellij.lang.typescript.lsp

import com.google.gson.JsonElement
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.service.TypeScriptServiceOutOfMemoryDetector
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.typescript.compiler.PrioritySuspendingTaskQueue
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommand
import com.intellij.lang.typescript.compiler.TypeScriptServiceResult
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspClient
import com.intellij.platform.lsp.api.LspClientManager
import com.intellij.platform.lsp.api.LspIntegrationProvider
import com.intellij.platform.lsp.api.LspServerState
import com.intellij.platform.lsp.api.customization.LspCompletionSupport
import com.intellij.platform.lsp.impl.LspClientImpl
import com.intellij.platform.lsp.impl.features.highlighting.DiagnosticAndQuickFixes
import com.intellij.util.text.SemVer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.eclipse.lsp4j.CompletionItem
import org.eclipse.lsp4j.Diagnostic
import org.eclipse.lsp4j.DiagnosticSeverity
import java.util.concurrent.CompletableFuture
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/** Completion of TypeScript LSP servers; TypeScript services need their clients' customization to be of this kind. */
open class BaseLspTypeScriptServiceCompletionSupport : LspCompletionSupport()

/** A proposal of an LSP server, turned into a lookup element by the server's completion support. */
class LspCompletionEntry(
  private val completionSupport: LspCompletionSupport,
  private val parameters: CompletionParameters,
  val item: CompletionItem,
) : TypeScriptService.CompletionEntry {
  override val name: String get() = item.label

  override fun createLookupElement(): LookupElement? = completionSupport.createLookupElement(parameters, item)
}

/** A diagnostic of an LSP server as an annotation error: zero-based line and column, message after the service prefix. */
class LspAnnotationError private constructor(
  val diagnosticAndQuickFixes: DiagnosticAndQuickFixes,
  val path: String?,
  private val description: String,
) : JSAnnotationError {
  val diagnostic: Diagnostic get() = diagnosticAndQuickFixes.diagnostic

  override fun getDescription(): String = description
  override fun getLine(): Int = diagnostic.range.start.line
  override fun getColumn(): Int = diagnostic.range.start.character

  val isError: Boolean get() = diagnostic.severity == null || diagnostic.severity == DiagnosticSeverity.Error

  override fun toString(): String = "${path ?: ""}:${line + 1}:${column + 1}: $description"

  companion object {
    /** Null for a diagnostic without a message. */
    suspend fun create(project: Project, diagnosticAndQuickFixes: DiagnosticAndQuickFixes, path: String?, prefix: String): LspAnnotationError? {
      val message = diagnosticAndQuickFixes.diagnostic.message?.takeIf { it.isNotBlank() } ?: return null
      val code = diagnosticAndQuickFixes.diagnostic.code?.let { if (it.isLeft) it.left else it.right.toString() }
      return LspAnnotationError(diagnosticAndQuickFixes, path, "$prefix: " + (if (code != null) "TS$code: " else "") + message)
    }
  }
}

/** Which diagnostics of a TypeScript LSP server become errors: hints (such as unused code) do not. */
open class TypeScriptLspDiagnosticsFilter(protected val project: Project) {
  open fun accept(diagnostic: Diagnostic): Boolean = diagnostic.severity != DiagnosticSeverity.Hint
}

/** A descriptor of a JS framework's server, which may watch the server for running out of memory. */
abstract class JSFrameworkLspClientDescriptor(project: Project, presentableName: String) : TypeScriptLspClientDescriptor(project, presentableName) {
  open val oomDetector: TypeScriptServiceOutOfMemoryDetector? = null
  open val version: SemVer? = null
}

/** A descriptor whose server runs on a Node.js target that may still be starting. */
abstract class JSNodeLspClientDescriptor(project: Project, presentableName: String) : JSFrameworkLspClientDescriptor(project, presentableName) {
  @Volatile
  var isTargetRunInitialized: Boolean = false
    protected set

  open fun findLocalFileByPathAsync(path: String): CompletableFuture<VirtualFile>? =
    findLocalFileByPath(path)?.let { CompletableFuture.completedFuture(it) }
}

/** Starts the provider's server from [descriptor] unless [getClient] already gives one, and waits until it runs. */
suspend fun forceInitializeServer(
  getClient: () -> LspClientImpl?,
  project: Project,
  providerClass: Class<out LspIntegrationProvider>,
  descriptor: TypeScriptLspClientDescriptor,
): LspClientImpl? {
  val client = getClient() ?: withContext(Dispatchers.IO) {
    LspClientManager.getInstance(project).ensureServerStarted(providerClass, descriptor)
  }
  return awaitInitializedServer(client)
}

/** The client once it runs; null when there is none, it stopped, or it did not start within a minute. */
suspend fun awaitInitializedServer(client: LspClientImpl?): LspClientImpl? {
  client ?: return null
  withTimeoutOrNull(60.seconds) {
    while (client.state == LspServerState.Initializing) delay(10.milliseconds)
  }
  return client.takeIf { it.state == LspServerState.Running }
}

/** A tsserver command sent over LSP from the service's request queue; the result is the command's reading of the response body. */
class LspTypeScriptCompilerServiceCustomRequest<T>(
  private val command: TypeScriptServiceQueueCommand<out JSLanguageServiceObject, T?>,
  private val service: BaseLspTypeScriptService,
  private val project: Project,
  private val context: CoroutineContext,
) : PrioritySuspendingTaskQueue.Request<T> {
  override suspend fun execute(): T? {
    val response: JsonElement = service.handleCustomTsServerCommand(command, false) ?: return null
    val body = if (response.isJsonObject && response.asJsonObject.has("response")) response.asJsonObject["response"] else response
    return command.processResult(TypeScriptServiceResult(body))
  }
}
