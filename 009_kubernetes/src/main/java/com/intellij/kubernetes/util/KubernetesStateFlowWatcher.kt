package com.intellij.kubernetes.util

import com.intellij.kubernetes.api.KubernetesResourceWatcher
import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/** A resource watcher whose objects sit in a state flow: set by whoever reads the cluster, watched by the UI. */
class KubernetesStateFlowWatcher<T : KubernetesObject>(initial: List<T>? = null) : KubernetesResourceWatcher<T> {
  private val state = MutableStateFlow(initial)

  /** The objects as last set; null until they are first read. */
  val flow: StateFlow<List<T>?> get() = state

  fun set(objects: List<T>) {
    state.value = objects
  }

  /** The objects as last set, waiting for the first read. */
  override suspend fun getValue(): List<T> = state.filterNotNull().first()
}
