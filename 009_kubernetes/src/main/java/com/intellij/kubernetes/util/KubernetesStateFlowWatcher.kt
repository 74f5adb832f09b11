package com.intellij.kubernetes.util

import com.intellij.kubernetes.api.KubernetesResourceWatcher
import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** A resource watcher whose objects sit in a state flow: set by whoever reads the cluster, watched by the UI. */
class KubernetesStateFlowWatcher<T : KubernetesObject>(initial: List<T> = emptyList()) : KubernetesResourceWatcher<T> {
  private val state = MutableStateFlow(initial)

  val flow: StateFlow<List<T>> get() = state

  fun set(objects: List<T>) {
    state.value = objects
  }

  override suspend fun getValue(): List<T> = state.value
}
