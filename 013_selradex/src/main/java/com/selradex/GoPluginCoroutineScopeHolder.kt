/*
 * Project-level service holding an injected coroutine scope; callers get a named child scope of
 * it, so their work is cancelled when that project scope ends.
 */
package com.selradex

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.platform.util.coroutines.childScope
import kotlinx.coroutines.CoroutineScope

@Service(Service.Level.PROJECT)
class GoPluginCoroutineScopeHolder(private val coroutineScope: CoroutineScope) {
  companion object {
    @JvmStatic
    fun childScope(project: Project, name: String): CoroutineScope {
      return project.service<GoPluginCoroutineScopeHolder>().coroutineScope.childScope(name)
    }
  }
}
