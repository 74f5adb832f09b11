/*
 * Holds a coroutine scope that the platform injects into a service, so promotion code can launch
 * work on it.
 */
package com.intellij.go.welcomeScreen.featuresTrainer.frontend

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import kotlinx.coroutines.CoroutineScope

@Service
internal class Go126FeaturesPromotionCoroutineScopeHolder(private val coroutineScope: CoroutineScope) {
  companion object {
    /**
     * Each read looks the service up again and returns its scope.
     */
    val scope: CoroutineScope get() = service<Go126FeaturesPromotionCoroutineScopeHolder>().coroutineScope
  }
}
