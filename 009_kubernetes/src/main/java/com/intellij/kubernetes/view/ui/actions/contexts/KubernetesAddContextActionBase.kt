package com.intellij.kubernetes.view.ui.actions.contexts

import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import com.intellij.kubernetes.api.config.Context

/**
 * Connects to cluster after selecting the same single one, if needed.
 */
internal fun connectToClusterIfNeeded(contexts: List<Context>, apiProvider: KubernetesApiProviderInterface) {
  val allContexts = apiProvider.getConfiguredContexts()
  // Only when exactly one context is checked and it is also the sole configured one; any other
  // selection leaves settings untouched.
  if (contexts.size == 1 && allContexts.size == 1 && contexts.first() == allContexts.first()) {
    apiProvider.setContextToSettings(contexts.single())
  }
}
