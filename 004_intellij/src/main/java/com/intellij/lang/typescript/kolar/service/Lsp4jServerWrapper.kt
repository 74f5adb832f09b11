/*
 * Provides LSP4J server and text document service wrappers whose methods forward each call
 * unchanged to a delegate and return its result, so a subclass can override one request and keep
 * the rest.
 */
package com.intellij.lang.typescript.kolar.service

import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.services.LanguageServer
import org.eclipse.lsp4j.services.TextDocumentService
import org.eclipse.lsp4j.services.WorkspaceService
import java.util.concurrent.CompletableFuture

/** A language server that passes everything to [delegate]; subclasses replace parts. */
open class Lsp4jServerWrapper(val delegate: LanguageServer) : LanguageServer {
  /**
   * Lifecycle calls go straight through, in the order the client makes them.
   */
  override fun initialize(params: InitializeParams): CompletableFuture<InitializeResult> = delegate.initialize(params)
  override fun initialized(params: InitializedParams) = delegate.initialized(params)
  override fun shutdown(): CompletableFuture<Any> = delegate.shutdown()
  override fun exit() = delegate.exit()
  /**
   * Returns the delegate's own service, not a wrapper; to intercept document requests a subclass
   * overrides this, for example returning a Lsp4jTextDocumentServiceWrapper around it.
   */
  override fun getTextDocumentService(): TextDocumentService = delegate.textDocumentService
  override fun getWorkspaceService(): WorkspaceService = delegate.workspaceService
}

/** A text document service that passes the requests TypeScript services make to [delegate]. */
open class Lsp4jTextDocumentServiceWrapper(protected val delegate: TextDocumentService) : TextDocumentService {
  /**
   * Sync notifications are forwarded, so a subclass that replaces only requests keeps the server's
   * copy of the text current.
   */
  override fun didOpen(params: DidOpenTextDocumentParams) = delegate.didOpen(params)
  override fun didChange(params: DidChangeTextDocumentParams) = delegate.didChange(params)
  override fun didClose(params: DidCloseTextDocumentParams) = delegate.didClose(params)
  override fun didSave(params: DidSaveTextDocumentParams) = delegate.didSave(params)

  /**
   * Whether the delegate answers with a plain list or a CompletionList, it is passed on as is.
   */
  override fun completion(params: CompletionParams): CompletableFuture<Either<MutableList<CompletionItem>, CompletionList>> =
    delegate.completion(params)

  /**
   * Items are resolved by the same delegate that produced them.
   */
  override fun resolveCompletionItem(item: CompletionItem): CompletableFuture<CompletionItem> = delegate.resolveCompletionItem(item)

  override fun definition(params: DefinitionParams): CompletableFuture<Either<MutableList<out Location>, MutableList<out LocationLink>>> =
    delegate.definition(params)

  /**
   * The nullable result types let a null answer of the delegate pass through.
   */
  override fun hover(params: HoverParams): CompletableFuture<Hover?> = delegate.hover(params)

  override fun diagnostic(params: DocumentDiagnosticParams): CompletableFuture<DocumentDiagnosticReport?> = delegate.diagnostic(params)

  override fun inlayHint(params: InlayHintParams): CompletableFuture<MutableList<InlayHint>?> = delegate.inlayHint(params)

  /**
   * Commands and code actions come back mixed in one list, as the delegate returns them.
   */
  override fun codeAction(params: CodeActionParams): CompletableFuture<MutableList<Either<Command, CodeAction>>?> = delegate.codeAction(params)
}
