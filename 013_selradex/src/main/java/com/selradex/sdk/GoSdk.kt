package com.selradex.sdk

import com.selradex.inspections.buildTag.GoBuildDirectiveOptions
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Files
import java.nio.file.Path

/**
 * A Go SDK: its GOROOT and the version it reports ("go1.26.0"); [NULL] when none is configured.
 */
class GoSdk(val homePath: String?, val version: String?) {
  val isValid: Boolean
    get() = homePath != null && Files.isDirectory(Path.of(homePath))

  /** The `go` executable under GOROOT/bin. */
  val executable: VirtualFile?
    get() {
      val home = homePath ?: return null
      val name = if (System.getProperty("os.name").startsWith("Windows")) "go.exe" else "go"
      return LocalFileSystem.getInstance().findFileByNioFile(Path.of(home, "bin", name))
    }

  val majorVersion: GoSdkVersion
    get() = GoSdkVersion.fromText(version)

  val goBuildDirectiveOptions: GoBuildDirectiveOptions
    get() = GoBuildDirectiveOptions(majorVersion)

  /** Since Go 1.21 a `//go:build go1.N` line sets the language version of the file. */
  fun supportsLanguageLevelInGoBuild(): Boolean = majorVersion.isAtLeast(GoSdkVersion(1, 21))

  /** Since Go 1.8 struct tags are ignored when converting between struct types. */
  fun supportsComparingTagsInStructures(): Boolean = !majorVersion.isAtLeast(GoSdkVersion(1, 8))

  fun supportsTypeAliases(): Boolean = majorVersion.isAtLeast(GoSdkVersion(1, 9))
  fun supportsWorkspaceMode(): Boolean = majorVersion.isAtLeast(GoSdkVersion.GO_1_18)
  fun supportsTempGoModFile(): Boolean = majorVersion.isAtLeast(GoSdkVersion(1, 14))
  fun supportsModulesWithVendorByDefault(): Boolean = majorVersion.isAtLeast(GoSdkVersion(1, 14))
  /** `go install pkg@version` installs tools since Go 1.16; `go get` did before. */
  fun prefersInstallOverGet(): Boolean = majorVersion.isAtLeast(GoSdkVersion(1, 16))
  fun supportsFuzzing(): Boolean = majorVersion.isAtLeast(GoSdkVersion.GO_1_18)

  override fun toString(): String = "GoSdk(${homePath ?: "<none>"}, ${version ?: "unknown"})"

  companion object {
    @JvmField
    val NULL = GoSdk(null, null)
  }
}
