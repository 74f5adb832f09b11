/*
 * Exposes the coroutine scope that the platform injects into an application-level service, looking
 * the service up again on each access.
 */
package com.intellij.go.welcomeScreen.featuresTrainer.frontend

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.util.application
import kotlinx.coroutines.CoroutineScope

@Service
internal class GoIftCoroutineScopeHolder(private val coroutineScope: CoroutineScope) {
  companion object {
    val scope: CoroutineScope
      get() = application.service<GoIftCoroutineScopeHolder>().coroutineScope
  }
}
