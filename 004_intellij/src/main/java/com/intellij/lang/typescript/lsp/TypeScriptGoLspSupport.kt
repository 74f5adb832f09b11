package com.intellij.lang.typescript.lsp

import com.google.gson.JsonElement
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.wsl.WslPath
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.lang.typescript.kolar.service.KolarTypeScriptLsp4jServerWrapper
import com.intellij.lang.typescript.kolar.service.KolarTypeScriptLspClientState
import com.intellij.lang.typescript.library.TypeScriptServiceDirectoryWatcher
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspClient
import com.intellij.platform.lsp.api.LspIntegrationProvider
import kotlinx.coroutines.CoroutineScope
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.services.LanguageServer
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/** Owner of the TypeScript Go LSP clients. */
class TypeScriptGoLspIntegrationProvider : LspIntegrationProvider

/** How long a profile or GC request may take before its answer is given up on. */
val PROFILE_REQUEST_TIMEOUT: Duration = 60.seconds

/** Files TypeScript Go checks: TypeScript and JavaScript sources. */
private val tsGoExtensions = setOf("ts", "tsx", "mts", "cts", "js", "jsx", "mjs", "cjs")

fun isTsGoSupports(file: VirtualFile): Boolean = !file.isDirectory && file.extension?.lowercase() in tsGoExtensions

fun getTsGoLSPService(project: Project): TypeScriptGoLspService = project.service<TypeScriptGoLspService>()

/** tsgo as a language server talking LSP over its stdio. */
fun getTsGoCommandLine(executablePath: String): List<String> = listOf(executablePath, "--lsp", "--stdio")

/** Whether the project's TypeScript package is a TypeScript Go one. */
class TypeScriptGoChecker(private val project: Project) {
  val isUseTypeScriptGo: Boolean
    get() = getTypeScriptGoPackageInfo(TypeScriptServiceDirectoryWatcher.getService(project).calcServiceDirectory()) != null
}

/** Whether the client's server is the JetBrains fork of TypeScript Go (it answers the tsserver commands itself). */
fun isJetBrainsTypeScriptGoFork(client: LspClient): Boolean =
  client.descriptor is TypeScriptGoLspClientDescriptor &&
  getTypeScriptGoPackageInfo(TypeScriptServiceDirectoryWatcher.getService(client.project).calcServiceDirectory())?.kind ==
  TypeScriptGoPackageKind.JetBrainsFork

/** Whether the project or its node run inside WSL, where a binary the IDE unpacked locally cannot run. */
fun isNonLocalTsGoEnvironment(project: Project, interpreter: NodeJsInterpreter?): Boolean =
  project.basePath?.let(WslPath::isWslUncPath) == true ||
  interpreter?.interpreterSystemDependentPath?.let(WslPath::isWslUncPath) == true

/**
 * On Windows, a binary under a WSL path runs inside its distribution through wsl.exe; elsewhere, or
 * for a local binary, null (start it the usual way).
 */
fun tryStartInWsl(commandLine: GeneralCommandLine, log: Logger): OSProcessHandler? {
  if (!SystemInfo.isWindows) return null
  val wslPath = WslPath.parseWindowsUncPath(commandLine.exePath ?: return null) ?: return null
  val wsl = GeneralCommandLine(listOf("wsl.exe", "-d", wslPath.distribution.msId, "--", wslPath.linuxPath) + commandLine.parametersList)
  log.info("Starting TypeScript Go in WSL: $wsl")
  return OSProcessHandler(wsl)
}

/** The profile file a profiling request reports: the answer's string, or its "file" member. */
fun parseProfileFile(response: JsonElement?): Path? {
  val path = when {
    response == null || response.isJsonNull -> null
    response.isJsonPrimitive -> response.asString
    response.isJsonObject -> response.asJsonObject["file"]?.takeIf { it.isJsonPrimitive }?.asString
    else -> null
  }
  return path?.takeIf { it.isNotBlank() }?.let { Path.of(it) }
}

/** The custom requests of TypeScript Go besides LSP. */
interface TypeScriptGoLsp4jServer : LanguageServer, JSFrameworkLsp4jServer {
  class ProfileDirParams(val dir: String)

  @JsonRequest("custom/startCPUProfile")
  fun startCPUProfile(params: ProfileDirParams): CompletableFuture<JsonElement>

  @JsonRequest("custom/stopCPUProfile")
  fun stopCPUProfile(): CompletableFuture<JsonElement>

  @JsonRequest("custom/saveHeapProfile")
  fun saveHeapProfile(params: ProfileDirParams): CompletableFuture<JsonElement>

  @JsonRequest("custom/runGC")
  fun runGC(): CompletableFuture<JsonElement>
}

/** The Kolar wrapper around a TypeScript Go server, passing its custom requests on. */
class TypeScriptGoLsp4jServerWrapper(delegate: LanguageServer, project: Project) :
  KolarTypeScriptLsp4jServerWrapper(delegate, project), TypeScriptGoLsp4jServer {
  private val tsGo: TypeScriptGoLsp4jServer get() = delegate as TypeScriptGoLsp4jServer

  override fun startCPUProfile(params: TypeScriptGoLsp4jServer.ProfileDirParams) = tsGo.startCPUProfile(params)
  override fun stopCPUProfile() = tsGo.stopCPUProfile()
  override fun saveHeapProfile(params: TypeScriptGoLsp4jServer.ProfileDirParams) = tsGo.saveHeapProfile(params)
  override fun runGC() = tsGo.runGC()
}

/** The client state of a TypeScript Go server: Kolar's remapping of transpiled files. */
class TypeScriptGoLspClientState(
  client: LspClient,
  commandFactory: CommandFactory,
  coroutineScope: CoroutineScope,
) : KolarTypeScriptLspClientState(client, commandFactory, coroutineScope)
