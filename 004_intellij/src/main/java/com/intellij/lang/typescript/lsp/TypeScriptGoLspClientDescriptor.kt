/*
 * Describes how the IDE starts and talks to a TypeScript Go language server. createCommandLine
 * finds the package in the service directory and builds the command. startServerProcess first
 * tries to launch it in WSL and otherwise uses the parent launcher. getFileUri and
 * findLocalFileByPath translate on Windows between WSL UNC paths and Linux paths, in both
 * directions. getWorkspaceConfiguration answers the server's "typescript" configuration request
 * from the IDE's inlay hint preferences, the same values that TypeScriptGoInlayHintCustomizer
 * compares to decide on a restart.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.BaseProcessHandler
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.wsl.WSLDistribution
import com.intellij.execution.wsl.WslPath
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.TypeScriptFileType
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil
import com.intellij.lang.typescript.editing.getInlayHintsPreferences
import com.intellij.lang.typescript.kolar.service.KolarTypeScriptLspClientCommandExecutor
import com.intellij.lang.typescript.kolar.service.KolarTypeScriptLspClientDescriptor
import com.intellij.lang.typescript.kolar.service.Lsp4jServerWrapper
import com.intellij.lang.typescript.library.TypeScriptServiceDirectoryWatcher
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.OSAgnosticPathUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.platform.lsp.api.LspClientDescriptor
import com.intellij.platform.lsp.api.customization.LspCustomization
import com.intellij.platform.lsp.impl.LspClientImpl
import com.intellij.util.io.URLUtil
import com.intellij.util.system.OS
import kotlinx.coroutines.CoroutineScope
import org.eclipse.lsp4j.ConfigurationItem
import org.eclipse.lsp4j.services.LanguageServer
import java.net.URI
import java.util.Locale
import java.util.concurrent.Callable

class TypeScriptGoLspClientDescriptor(
  project: Project,
) : KolarTypeScriptLspClientDescriptor(project, JavaScriptBundle.message("typescript.go.name")) {
  /**
   * Which LSP features are used or disabled for this server is decided by
   * TypeScriptGoLspCustomization.
   */
  override val lspCustomization: LspCustomization = TypeScriptGoLspCustomization(project)
  override val lsp4jServerClass: Class<out LanguageServer> = TypeScriptGoLsp4jServer::class.java

  /**
   * On Windows, a file under a WSL UNC path is sent as a file URI of its Linux path, as seen
   * inside the distribution. Every other file uses the parent's URI.
   */
  override fun getFileUri(file: VirtualFile): String {
    if (OS.CURRENT == OS.Windows) {
      val path: String = file.path
      val pathInWSL: WslPath? = WslPath.parseWindowsUncPath(path)
      if (pathInWSL != null) {
        val pathInWSLServer: String = pathInWSL.linuxPath
        return getFilePathUri(pathInWSLServer)
      }
    }
    return super.getFileUri(file)
  }

  private fun getFilePathUri(path: String): String {
    val escapedPath: String = URLUtil.encodePath(path)
    val url: String = VirtualFileManager.constructUrl(URLUtil.FILE_PROTOCOL, escapedPath)
    val uri: URI? = VfsUtil.toUri(url)
    val uriString: String = uri?.toString() ?: url
    return lowercaseWindowsDriveAndEscapeColon(uriString)
  }

  // Turns "file:///C:/..." into "file:///c%3A/..."
  private fun lowercaseWindowsDriveAndEscapeColon(uri: String): String {
    val startWith: String = "file:///"
    if (uri.startsWith(startWith)) {
      val afterScheme: String = uri.substring(startWith.length)
      if (OSAgnosticPathUtil.startsWithWindowsDrive(afterScheme)) {
        val disk: String = uri[startWith.length].toString().lowercase(Locale.ROOT)
        val pathAfterDisk: String = uri.substring(startWith.length + 2)
        return startWith + disk + "%3A" + pathAfterDisk
      }
    }
    return uri
  }

  /**
   * Reverse of getFileUri: resolves a path coming from the server to a VirtualFile, mapping WSL
   * paths back to Windows UNC paths.
   */
  override fun findLocalFileByPath(path: String): VirtualFile? {
    if (OS.CURRENT == OS.Windows) {
      val pathInWSL: WslPath? = WslPath.parseWindowsUncPath(path)
      if (pathInWSL != null) {
        // A path that is already a UNC path is rebuilt through WslPath before the lookup.
        val normalizedPath: String = pathInWSL.toWindowsUncPath()
        return super.findLocalFileByPath(normalizedPath)
      }
      else {
        // A null base path becomes "", which gives no distribution, so the lookup falls through to
        // the parent.
        var basePath: String? = project.getBasePath()
        if (basePath == null) {
          basePath = ""
        }
        val distribution: WSLDistribution? = WslPath.parseWindowsUncPath(basePath)?.distribution
        // An absolute Linux path from the server is placed inside the project's own WSL
        // distribution. It is looked up through LocalFileSystem directly rather than through the
        // parent.
        if (distribution != null && path.startsWith("/")) {
          val normalizedPath: String = WslPath(distribution.msId, path).toWindowsUncPath()
          return LocalFileSystem.getInstance().findFileByPath(normalizedPath)
        }
      }
    }
    return super.findLocalFileByPath(path)
  }

  override fun wrapLsp4jServer(lsp4jServer: LanguageServer): Lsp4jServerWrapper {
    return TypeScriptGoLsp4jServerWrapper(lsp4jServer, project)
  }

  override fun createCommandExecutor(client: LspClientImpl, commandCoroutineScope: CoroutineScope): KolarTypeScriptLspClientCommandExecutor {
    return TypeScriptGoLspClientCommandExecutor(client, commandCoroutineScope)
  }

  override fun getLanguageId(file: VirtualFile): String {
    // Files of the TypeScript file type are reported with the language id "typescript"; the parent
    // decides the id for any other file.
    return if (file.fileType == TypeScriptFileType.INSTANCE) "typescript" else super.getLanguageId(file)
  }

  override fun getWorkspaceConfiguration(item: ConfigurationItem): Any? {
    // Only the "typescript" section is built here. The preferences are read again on each request,
    // so the server gets the current settings.
    if (item.section == "typescript") {
      val hintsParams = getInlayHintsPreferences()
      return mapOf(
        "inlayHints" to mapOf(
          "parameterNames" to mapOf(
          "enabled" to (if (hintsParams.nonLiteralParameterName) "all" else if (hintsParams.literalParameterName) "literals" else "none"),
          "suppressWhenArgumentMatchesName" to !hintsParams.includeParameterNameWhenArgumentMatchesName
        ),
          "parameterTypes" to mapOf(
          "enabled" to hintsParams.functionParameterType
        ),
          "variableTypes" to mapOf(
          "enabled" to hintsParams.variableType,
          "suppressWhenTypeMatchesName" to !hintsParams.includeVariableTypeWhenTypeMatchesName
        ),
          "propertyDeclarationTypes" to mapOf(
          "enabled" to hintsParams.propertyDeclarationType
        ),
          "functionLikeReturnTypes" to mapOf(
          "enabled" to hintsParams.functionLikeReturnType
        ),
          "enumMemberValues" to mapOf(
          "enabled" to hintsParams.enumMemberValue
        )))
    }
    return super.getWorkspaceConfiguration(item)
  }

  fun isSupportedFile(file: VirtualFile): Boolean {
    // Delegates to the project's TypeScript Go LSP service to decide whether the file is accepted.
    return getTsGoLSPService(project).isAcceptable(file)
  }

  override fun startServerProcess(): BaseProcessHandler<*> {
    val commandLine: GeneralCommandLine = createCommandLine()
    // tryStartInWsl returns null when it does not start the process, and the parent's start is
    // used in that case.
    val processHandler: OSProcessHandler? = tryStartInWsl(commandLine, LspClientDescriptor.LOG)
    return processHandler ?: super.startServerProcess()
  }

  override fun createCommandLine(): GeneralCommandLine {
    // The service directory is computed in a non-blocking read action that is run synchronously.
    // The !! throws if the result is null.
    val serviceDirectory: String = ReadAction.nonBlocking<String?>(Callable {
        TypeScriptServiceDirectoryWatcher
                .getService(project).calcServiceDirectoryAndRefresh()
    }).executeSynchronously()!!
    val tsGoInfo: TypeScriptGoPackageInfo? = getTypeScriptGoPackageInfo(serviceDirectory)
    // With no recognizable package in the service directory, the start fails with an
    // ExecutionException whose message names that directory.
    if (tsGoInfo == null) {
      throw ExecutionException(JavaScriptBundle.message("typescript.go.bad.package", serviceDirectory))
    }
    else if ((tsGoInfo.kind == TypeScriptGoPackageKind.JetBrainsFork || tsGoInfo.kind == TypeScriptGoPackageKind.NativePreviewPackage)
             && isNonLocalTsGoEnvironment(project,
                                          TypeScriptLanguageServiceUtil.getNodeInterpreter(project))
    ) {
      throw ExecutionException(JavaScriptBundle.message("typescript.go.non.local.client.binary"))
    }
    val executablePath: String = tsGoInfo.getBinaryExecutable().path
    // The command comes from getTsGoCommandLine, built around the package's binary executable
    // path.
    return GeneralCommandLine(getTsGoCommandLine(executablePath))
  }
}
