/*
 * Routes inlay hint, diagnostic, code action and hover requests through one generic helper instead
 * of calling the wrapped text document service directly. The helper runs on the client's command
 * coroutine scope inside a read action. It commits documents and resolves the service and source
 * scripts for the request URI. A per-request lambda then rewrites the parameters, the request is
 * sent, and a second lambda rewrites the results. The `client` field must be set before any of
 * these requests; until then each one completes with null.
 */
package com.intellij.lang.typescript.kolar.service

import com.intellij.lang.javascript.service.readActionWithSuspend
import com.intellij.lang.typescript.kolar.KolarServiceScript
import com.intellij.lang.typescript.kolar.KolarSourceScript
import com.intellij.lang.typescript.kolar.KolarTranspilerService
import com.intellij.lang.typescript.lsp.TypeScriptLspClientCommandExecutor.Companion.tsCommandCoroutineScope
import com.intellij.lang.typescript.lsp.TypeScriptLspClientCommandExecutor.Companion.tsCommitDocuments
import com.intellij.lang.typescript.lsp.TypeScriptLspClientCommandExecutor.Companion.tsSendRequest
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.platform.lsp.api.LspClient
import com.intellij.util.concurrency.ThreadingAssertions
import kotlinx.coroutines.async
import kotlinx.coroutines.future.asCompletableFuture
import org.eclipse.lsp4j.CodeAction
import org.eclipse.lsp4j.CodeActionParams
import org.eclipse.lsp4j.Command
import org.eclipse.lsp4j.DocumentDiagnosticParams
import org.eclipse.lsp4j.DocumentDiagnosticReport
import org.eclipse.lsp4j.Hover
import org.eclipse.lsp4j.HoverParams
import org.eclipse.lsp4j.InlayHint
import org.eclipse.lsp4j.InlayHintParams
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.services.LanguageServer
import java.util.concurrent.CompletableFuture

@Suppress("UnstableApiUsage")
open class KolarTypeScriptLspTextDocumentServiceProxy(
  protected val server: LanguageServer,
  protected val project: Project
) : Lsp4jTextDocumentServiceWrapper(server.textDocumentService) {

  /**
   * The helper copies this into a local once per request, so a concurrent reassignment cannot
   * change the client partway through a call.
   */
  @Volatile
  var client: LspClient? = null

  override fun inlayHint(params: InlayHintParams): CompletableFuture<MutableList<InlayHint>?> {
    val uri = params.textDocument.uri
    return sendInReadActionOnCommandQueueWithCommittedDocuments(uri, "textDocument/inlayHint", params, {
      super.inlayHint(it)
    }, { serviceScript, sourceScript, data ->
      transpilerService.transformInlayHintParams(sourceScript, serviceScript, data)
    }, { serviceScript, sourceScript, hints ->
      transpilerService.transformInlayHints(sourceScript, serviceScript, hints).let {
        // The transpiled hints are wrapped for the file info's post-processing and unwrapped back
        // into the mutable list the LSP signature requires.
        sourceScript.kolarFileInfo.postProcessInlayHints(it.wrap()).unwrap().toMutableList()
      }
    })
  }

  override fun diagnostic(params: DocumentDiagnosticParams): CompletableFuture<DocumentDiagnosticReport?> {
    val uri = params.textDocument.uri
    return sendInReadActionOnCommandQueueWithCommittedDocuments(uri, "textDocument/diagnostic", params, {
      super.diagnostic(it)
    }, { _, sourceScript, data -> if (sourceScript.associatedOnly) null else data }, { _, _, results -> results })
  }

  override fun codeAction(params: CodeActionParams): CompletableFuture<MutableList<Either<Command, CodeAction>>?> {
    val uri = params.textDocument.uri
    return sendInReadActionOnCommandQueueWithCommittedDocuments(uri, "textDocument/codeAction", params, {
      super.codeAction(it)
    }, { serviceScript, sourceScript, data -> transpilerService.transformCodeActionParams(sourceScript, serviceScript, data) }, { serviceScript, sourceScript, results ->
      transpilerService.transformCodeActions(sourceScript, serviceScript, results).toMutableList()
    })
  }

  override fun hover(params: HoverParams): CompletableFuture<Hover?> {
    val uri = params.textDocument.uri
    return sendInReadActionOnCommandQueueWithCommittedDocuments(uri, "textDocument/hover", params, {
      super.hover(it)
    }, { serviceScript, sourceScript, data -> transpilerService.transformHoverParams(serviceScript, sourceScript, data) }, { serviceScript, sourceScript, results ->
      transpilerService.transformHover(sourceScript, serviceScript, results).let {
        // If post-processing yields null, the hover response is null.
        sourceScript.kolarFileInfo.postProcessHover(it.wrap())?.let { processed -> processed.unwrap() }
      }
    })
  }

  /**
   * Looked up on first use rather than at construction.
   */
  private val transpilerService: KolarTranspilerService by lazy { project.service<KolarTranspilerService>() }

  // Commits documents and sends the request in a read action; files without a source script are sent untransformed.
  private fun <P, R> sendInReadActionOnCommandQueueWithCommittedDocuments(
    url: String,
    command: String,
    params: P,
    action: (P) -> CompletableFuture<R?>,
    paramsTransformer: (KolarServiceScript, KolarSourceScript, P) -> P?,
    resultsTransformer: (KolarServiceScript, KolarSourceScript, R) -> R?,
  ): CompletableFuture<R?> {
    val client = client
    if (client != null) {
      // The async block acquires its own read action, so this asserts that the caller does not
      // already hold read access.
      ThreadingAssertions.assertNoReadAccess()
      return client.tsCommandCoroutineScope.async {
        readActionWithSuspend {
          // Commits happen before the script lookup inside the same read action, so the lookup and
          // both transformers run after the commit.
          client.tsCommitDocuments(findFileByLspUri(url))
          val (serviceScript, sourceScript) = transpilerService.getScriptContextForLspUri(
            url
          )
          // A URI with no source script is sent with the original params, and the results
          // transformer is skipped.
          if (sourceScript == null) {
            return@readActionWithSuspend client.tsSendRequest(command) { action(params) }
          }
          // A source script without a matching service script sends nothing and yields null.
          if (serviceScript == null) {
            return@readActionWithSuspend null
          }
          // A null from the params transformer cancels the request entirely.
          val updatedParams = paramsTransformer(serviceScript, sourceScript, params)
            ?: return@readActionWithSuspend null
          val results = client.tsSendRequest(command) { action(updatedParams) }
          // A null server response skips the results transformer and stays null.
          results?.let { results ->
            resultsTransformer(serviceScript, sourceScript, results)
          }
        }
      }.asCompletableFuture()
    }
    // Reached only when no client is set yet.
    return CompletableFuture.completedFuture(null)
  }
}
