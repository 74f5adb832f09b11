package com.intellij.kubernetes.wsl

import com.intellij.execution.wsl.WslPath

/**
 * The path of a tool to run: a native one, or one inside a WSL distribution, given as a Windows
 * UNC path `\\wsl$\<distribution>\<linux path>` (or `\\wsl.localhost\...`), which runs through
 * `wsl.exe` in that distribution.
 */
sealed class WslOrNativePath {
  /** The command line running the tool with [args]. */
  abstract fun commandLine(args: List<String>): List<String>

  data class Native(val path: String) : WslOrNativePath() {
    override fun commandLine(args: List<String>): List<String> = listOf(path) + args
  }

  data class Wsl(val distribution: String, val linuxPath: String) : WslOrNativePath() {
    override fun commandLine(args: List<String>): List<String> =
      listOf("wsl.exe", "--distribution", distribution, "--exec", linuxPath) + args
  }

  companion object {
    /** A WSL path when [path] points into a distribution, else the native path as given. */
    fun create(path: String): WslOrNativePath =
      WslPath.parseWindowsUncPath(path)?.let { Wsl(it.distribution.msId, it.linuxPath) } ?: Native(path)
  }
}
