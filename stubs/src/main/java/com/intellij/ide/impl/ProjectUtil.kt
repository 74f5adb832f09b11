// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide.impl

import com.intellij.ide.host.HostProject
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.nio.file.Path

object ProjectUtil {
  /** Opens a project on the folder [path], closing [OpenProjectTask.projectToClose] first. */
  @JvmStatic
  fun openOrImport(path: Path, options: OpenProjectTask): Project {
    options.projectToClose?.let { Disposer.dispose(it) }
    return HostProject(path)
  }
}
