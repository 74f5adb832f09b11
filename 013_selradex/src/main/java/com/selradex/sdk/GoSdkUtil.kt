package com.selradex.sdk

import com.intellij.psi.PsiElement
import com.selradex.util.GoUtil
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/**
 * Finds and reads Go SDKs.
 */
object GoSdkUtil {
  enum class FeatureSupported { YES, NO, NEED_VERSION_UPDATE }

  /**
   * Whether the SDK of [element]'s module supports a feature. [NEED_VERSION_UPDATE] means the SDK has it but the
   * file's target version (go.mod or //go:build) is older; without a target version the SDK's version decides.
   */
  @JvmStatic
  fun featureSupported(element: PsiElement, defaultValue: Boolean, check: (GoSdkVersion) -> Boolean): FeatureSupported {
    val sdkVersion = GoSdkService.getInstance(element.project).getSdk(GoUtil.module(element)).majorVersion
    if (sdkVersion == GoSdkVersion.UNKNOWN) return if (defaultValue) FeatureSupported.YES else FeatureSupported.NO
    if (!check(sdkVersion)) return FeatureSupported.NO
    val target = GoTargetSdkVersionProvider.getTargetGoSdkVersion(element)?.let { GoSdkVersion.fromText(it) }
    return if (target == null || target == GoSdkVersion.UNKNOWN || check(target)) FeatureSupported.YES
    else FeatureSupported.NEED_VERSION_UPDATE
  }

  /** GOROOT from the environment, else the one the `go` on PATH reports; null when there is no Go SDK. */
  @JvmStatic
  fun findGoRoot(): String? {
    System.getenv("GOROOT")?.takeIf { it.isNotBlank() && Files.isDirectory(Path.of(it)) }?.let { return it }
    return runGo(null, "env", "GOROOT")?.takeIf { it.isNotBlank() }
  }

  /**
   * The version of the SDK at [goRoot]: `go env GOVERSION` of its own `go`, else the first line of its VERSION file.
   */
  @JvmStatic
  fun retrieveGoVersion(goRoot: String): String? {
    val go = Path.of(goRoot, "bin", if (System.getProperty("os.name").startsWith("Windows")) "go.exe" else "go")
    if (Files.isExecutable(go)) runGo(go.toString(), "env", "GOVERSION")?.takeIf { it.startsWith("go") }?.let { return it }
    val versionFile = Path.of(goRoot, "VERSION")
    if (!Files.isRegularFile(versionFile)) return null
    return Files.readAllLines(versionFile).firstOrNull()?.trim()?.takeIf { it.isNotEmpty() }
  }

  /**
   * The source folders Go packages of [module] are looked up in: GOROOT/src of the module's SDK, then `src` of each
   * GOPATH entry (GOPATH, else ~/go); only existing folders.
   */
  @JvmStatic
  fun getSourcesPathsToLookup(project: com.intellij.openapi.project.Project, module: com.intellij.openapi.module.Module?): Collection<com.intellij.openapi.vfs.VirtualFile> {
    val fs = com.intellij.openapi.vfs.LocalFileSystem.getInstance()
    val goPaths = (System.getenv("GOPATH")?.takeIf { it.isNotBlank() } ?: (System.getProperty("user.home") + "/go")).split(java.io.File.pathSeparatorChar)
    val roots = listOfNotNull(GoSdkService.getInstance(project).getSdk(module).homePath) + goPaths.filter { it.isNotBlank() }
    return roots.mapNotNull { fs.findFileByPath("$it/src")?.takeIf { dir -> dir.isDirectory } }.distinct()
  }

  /** What cached values over the module's SDK and libraries depend on: the project's SDK settings. */
  @JvmStatic
  fun getSdkAndLibrariesCacheDependencies(project: com.intellij.openapi.project.Project, module: com.intellij.openapi.module.Module?): Collection<Any> =
    listOf(GoSdkService.getInstance(project))

  /** The modules Go code lives in: every module of the project. */
  @JvmStatic
  fun getGoModules(project: com.intellij.openapi.project.Project): Collection<com.intellij.openapi.module.Module> =
    com.intellij.openapi.module.ModuleManager.getInstance(project).modules.toList()

  /** The existing `src` folders of the GOPATH entries; [cached] looks them up without refreshing the file system first. */
  @JvmStatic
  fun getGoPathSources(project: com.intellij.openapi.project.Project, module: com.intellij.openapi.module.Module?, cached: Boolean): Collection<com.intellij.openapi.vfs.VirtualFile> =
    goPathChildren("src", cached)

  /** The existing `bin` folders of the GOPATH entries, where `go install` puts tools; [cached] as for the sources. */
  @JvmStatic
  fun getGoPathBins(project: com.intellij.openapi.project.Project, module: com.intellij.openapi.module.Module?, cached: Boolean): Collection<com.intellij.openapi.vfs.VirtualFile> =
    goPathChildren("bin", cached)

  private fun goPathChildren(name: String, cached: Boolean): Collection<com.intellij.openapi.vfs.VirtualFile> {
    val fs = com.intellij.openapi.vfs.LocalFileSystem.getInstance()
    val goPaths = (System.getenv("GOPATH")?.takeIf { it.isNotBlank() } ?: (System.getProperty("user.home") + "/go")).split(java.io.File.pathSeparatorChar)
    return goPaths.filter { it.isNotBlank() }
      .mapNotNull { if (cached) fs.findFileByPath("$it/$name") else fs.refreshAndFindFileByPath("$it/$name") }
      .filter { it.isDirectory }.distinct()
  }

  private fun runGo(executable: String?, vararg args: String): String? = try {
    val process = ProcessBuilder(listOf(executable ?: "go") + args).redirectErrorStream(false).start()
    process.outputStream.close()
    val out = process.inputStream.bufferedReader().readText().trim()
    if (process.waitFor(30, TimeUnit.SECONDS) && process.exitValue() == 0) out else null
  }
  catch (_: Exception) {
    null
  }
}
