package com.jetbrains.php.composer

import com.google.gson.JsonElement
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.php.composer.configData.ComposerConfigClient
import java.util.concurrent.ConcurrentHashMap

/** A config client that records the JSON it is given for each config. */
class RecordingConfigClient : ComposerConfigClient<JsonElement> {
  val informed = ConcurrentHashMap<String, JsonElement>()

  override fun parse(element: JsonElement?): JsonElement? = element

  override fun updateConfig(project: Project, config: VirtualFile, data: JsonElement?, initialized: Boolean) {
    if (data != null) informed[config.path] = data
  }
}
