package com.intellij.lang.typescript.lsp

import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.text.SemVer
import java.nio.file.Files
import java.nio.file.Path

/** What discovery found in a directory: the package kind and the package directory. */
sealed class BaseTypeScriptGoPackageInfo(val kind: TypeScriptGoPackageKind, val packageDir: VirtualFile)

/** A package whose binary is there: [serviceDir] holds [binaryExecutable]. */
class TypeScriptGoPackageInfo(
  kind: TypeScriptGoPackageKind,
  packageDir: VirtualFile,
  val serviceDir: VirtualFile,
  @get:JvmName("binaryExecutableFile") val binaryExecutable: VirtualFile,
  val version: SemVer?,
) : BaseTypeScriptGoPackageInfo(kind, packageDir) {
  fun getBinaryExecutable(): VirtualFile = binaryExecutable

  override fun toString(): String = "TypeScriptGoPackageInfo(kind=$kind, packageDir=${packageDir.path}, binary=${binaryExecutable.path}, version=$version)"
}

/** A package found without its binary, e.g. a clone not yet built or a package without its platform part. */
class TypeScriptGoIncompletePackageInfo(kind: TypeScriptGoPackageKind, packageDir: VirtualFile) : BaseTypeScriptGoPackageInfo(kind, packageDir) {
  override fun toString(): String = "TypeScriptGoIncompletePackageInfo(kind=$kind, packageDir=${packageDir.path})"
}

private val binaryName: String get() = if (SystemInfo.isWindows) "tsgo.exe" else "tsgo"

/** The tsgo binary directly inside [dir], or null. */
fun getBinaryExecutable(dir: VirtualFile): VirtualFile? =
  dir.findChild(binaryName)?.takeIf { !it.isDirectory }

/** The tsgo binary directly inside [dir], or null. */
fun getBinaryExecutable(dir: Path): Path? =
  dir.resolve(binaryName).takeIf { Files.isRegularFile(it) }

internal fun Path.setExecutable() {
  toFile().setExecutable(true)
}

/** The platform part of tsgo's npm package names (`linux`, `darwin`, `win32`), or null on others. */
fun getTsGoPlatform(): String? = when {
  SystemInfo.isWindows -> "win32"
  SystemInfo.isMac -> "darwin"
  SystemInfo.isLinux -> "linux"
  else -> null
}

/** The architecture part of tsgo's npm package names (`x64`, `arm64`, `arm`), or null on others. */
fun getTsGoArch(): String? = when (System.getProperty("os.arch")) {
  "amd64", "x86_64" -> "x64"
  "aarch64", "arm64" -> "arm64"
  "arm" -> "arm"
  else -> null
}
