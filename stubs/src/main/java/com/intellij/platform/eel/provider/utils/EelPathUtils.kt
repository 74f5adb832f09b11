// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.platform.eel.provider.utils

import com.intellij.openapi.project.Project
import java.nio.file.Files
import java.nio.file.Path

object EelPathUtils {
  /** A new empty temporary folder in the project's environment (the local machine). */
  @JvmStatic
  fun createTemporaryDirectory(project: Project?, prefix: String): Path = Files.createTempDirectory(prefix)
}
