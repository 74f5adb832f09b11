package com.intellij.kubernetes.view.execution

import com.intellij.kubernetes.view.settings.KubernetesLogsSettings
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import java.nio.file.Path

/** Where a project's downloaded logs go. */
@Service(Service.Level.PROJECT)
class KubernetesLogsService(private val project: Project) {
  /**
   * The file for a log download: under the settings' download folder (else the project's), one
   * folder per path component. Null when there is neither.
   */
  fun buildLogFilePath(settings: KubernetesLogsSettings, fileName: String, pathComponents: List<String>): Path? {
    val root = settings.downloadPath?.let { Path.of(it) } ?: project.basePath?.let { Path.of(it, "logs") } ?: return null
    return pathComponents.fold(root) { dir, part -> dir.resolve(part) }.resolve(fileName)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): KubernetesLogsService = project.service()
  }
}
