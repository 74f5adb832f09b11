/*
 * Once the app frame is created, clears the java.util.logging level of the project model and
 * indexing categories when their registry flags are off; both flags default to on.
 */
package com.selradex.log

import com.intellij.ide.AppLifecycleListener
import com.intellij.openapi.util.registry.Registry

internal class GoLandDebugLoggingInitializer() : AppLifecycleListener {
  override fun appFrameCreated(commandLineArgs: MutableList<String?>) {
    if (!Registry.`is`("go.log.debug.project.model", true)) {
      resetLevel(GoLogCategories.GO_PROJECT_MODEL)
    }
    if (!Registry.`is`("go.log.debug.indexing", true)) {
      resetLevel(GoLogCategories.GO_INDEXING)
    }
  }

  private fun resetLevel(category: String) {
    java.util.logging.Logger.getLogger(category).level = null
    // Cleared under both spellings, with and without the leading '#'.
    java.util.logging.Logger.getLogger(category.trimStart('#')).level = null
  }
}
