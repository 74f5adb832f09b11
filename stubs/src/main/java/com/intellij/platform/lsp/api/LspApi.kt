// Stand-in for the host IDE platform's LSP client API: only the members this project calls.
package com.intellij.platform.lsp.api

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.BaseProcessHandler
import com.intellij.execution.process.OSProcessHandler
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.customization.LspCustomization
import com.intellij.platform.lsp.impl.LspClientCommandExecutor
import com.intellij.platform.lsp.impl.LspClientImpl
import com.intellij.platform.lsp.impl.LspRequestExecutor
import com.intellij.platform.lsp.impl.features.highlighting.DiagnosticAndQuickFixes
import kotlinx.coroutines.CoroutineScope
import org.eclipse.lsp4j.ConfigurationItem
import org.eclipse.lsp4j.services.LanguageServer
import java.net.URI
import java.nio.file.Path

enum class LspServerState { Initializing, Running, ShutdownNormally, ShutdownUnexpectedly }

/** Marks the plugin class that owns a kind of LSP server; clients are looked up by it. */
interface LspIntegrationProvider

interface LspServer {
  val descriptor: LspClientDescriptor
}

/** A running (or starting) language server connection. */
interface LspClient : LspServer {
  val project: Project
  val state: LspServerState
  val requestExecutor: LspRequestExecutor
  fun getDocumentVersion(document: Document): Int
  fun getDiagnosticsAndQuickFixes(file: VirtualFile): List<DiagnosticAndQuickFixes>
}

/** How to start a server and how files and URIs map between the IDE and it. */
abstract class LspClientDescriptor(val project: Project, val presentableName: String) {
  open val lspCustomization: LspCustomization = LspCustomization()
  open val lsp4jServerClass: Class<out LanguageServer> = LanguageServer::class.java

  open fun getFileUri(file: VirtualFile): String = file.toNioPath().toUri().toString()

  open fun findFileByUri(fileUri: String): VirtualFile? =
    runCatching { Path.of(URI(fileUri)) }.getOrNull()?.let { LocalFileSystem.getInstance().findFileByNioFile(it) }

  open fun findLocalFileByPath(path: String): VirtualFile? = LocalFileSystem.getInstance().findFileByPath(path)

  open fun getLanguageId(file: VirtualFile): String = file.extension ?: "plaintext"

  open fun getWorkspaceConfiguration(item: ConfigurationItem): Any? = null

  open fun startServerProcess(): BaseProcessHandler<*> = throw ExecutionException("$presentableName has no command line")

  open fun createCommandExecutor(client: LspClientImpl, commandCoroutineScope: CoroutineScope): LspClientCommandExecutor =
    object : LspClientCommandExecutor {}

  companion object {
    @JvmField
    val LOG: Logger = Logger.getInstance(LspClientDescriptor::class.java)
  }
}

/** One server for the whole project, started from [createCommandLine]. */
abstract class ProjectWideLspClientDescriptor(project: Project, presentableName: String) : LspClientDescriptor(project, presentableName) {
  abstract fun createCommandLine(): GeneralCommandLine

  override fun startServerProcess(): BaseProcessHandler<*> =
    OSProcessHandler(createCommandLine().withWorkDirectory(project.basePath))
}

interface LspClientManagerListener {
  fun fileOpened(lspClient: LspClient, file: VirtualFile) {}
  fun fileEdited(lspClient: LspClient, file: VirtualFile) {}
  fun diagnosticsReceived(lspClient: LspClient, file: VirtualFile) {}
  fun serverStateChanged(lspClient: LspClient) {}
}
