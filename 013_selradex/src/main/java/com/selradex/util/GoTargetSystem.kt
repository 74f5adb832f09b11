package com.selradex.util

import com.intellij.openapi.module.Module
import com.intellij.util.ThreeState

/**
 * The system a module is built for: GOOS, GOARCH, the compiler, whether cgo is on, the custom build tags and the
 * GOEXPERIMENT names.
 */
class GoTargetSystem(
  @JvmField val os: String,
  @JvmField val arch: String,
  @JvmField val compiler: String?,
  @JvmField val cgoEnabled: ThreeState,
  @JvmField val customFlags: Array<String>,
  @JvmField val experiments: Array<String>,
) {
  fun supportsFlag(flag: String): Boolean = flag in customFlags

  fun supportsExperiment(experiment: String): Boolean = experiment in experiments

  override fun toString(): String = "$os/$arch"

  companion object {
    /**
     * The target of [module]: GOOS, GOARCH, CGO_ENABLED and GOEXPERIMENT from the environment, else the machine the
     * IDE runs on.
     */
    @JvmStatic
    fun forModule(module: Module?): GoTargetSystem {
      val env = System.getenv()
      val os = env["GOOS"]?.takeIf { it.isNotBlank() } ?: hostOs()
      val arch = env["GOARCH"]?.takeIf { it.isNotBlank() } ?: hostArch()
      val cgo = when (env["CGO_ENABLED"]) {
        "1" -> ThreeState.YES
        "0" -> ThreeState.NO
        else -> ThreeState.UNSURE
      }
      val experiments = env["GOEXPERIMENT"]?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
      return GoTargetSystem(os, arch, "gc", cgo, emptyArray(), experiments.toTypedArray())
    }

    private fun hostOs(): String {
      val name = System.getProperty("os.name").lowercase()
      return when {
        name.startsWith("windows") -> "windows"
        name.startsWith("mac") -> "darwin"
        name.contains("freebsd") -> "freebsd"
        else -> "linux"
      }
    }

    private fun hostArch(): String = when (val arch = System.getProperty("os.arch").lowercase()) {
      "x86_64", "amd64" -> "amd64"
      "aarch64", "arm64" -> "arm64"
      "x86", "i386", "i686" -> "386"
      "riscv64" -> "riscv64"
      "ppc64le" -> "ppc64le"
      "s390x" -> "s390x"
      else -> arch
    }
  }
}
