/*
 * Holds a coroutine scope that the platform injects into a service, so the tab opener can launch
 * work on it.
 */
package com.intellij.go.welcomeScreen.featuresTrainer.frontend

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import kotlinx.coroutines.CoroutineScope

@Service
internal class Go126FeaturesTabOpenerCoroutineScopeHolder(private val coroutineScope: CoroutineScope) {
  companion object {
    /**
     * Each call looks the service up again and returns its scope.
     */
    fun getScope(): CoroutineScope = service<Go126FeaturesTabOpenerCoroutineScopeHolder>().coroutineScope
  }
}
