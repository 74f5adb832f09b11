// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.platform.eel.fs

import java.nio.file.Path
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.deleteRecursively

object EelFileUtils {
  /** Deletes [path] and everything under it. */
  @OptIn(ExperimentalPathApi::class)
  @JvmStatic
  fun deleteRecursively(path: Path) {
    path.deleteRecursively()
  }
}
