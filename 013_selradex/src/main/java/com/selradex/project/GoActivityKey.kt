package com.selradex.project

import com.intellij.platform.backend.observation.ActivityKey

/** The Go plug-in's background configuration activities (module and library updates). */
object GoActivityKey : ActivityKey {
  override val presentableName: String get() = "Go"
}
