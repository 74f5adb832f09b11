/*
 * A log filter over Kubernetes logs whose settings of type T can be read, updated, observed and
 * cleared.
 */
package com.intellij.kubernetes.logs

import kotlinx.coroutines.flow.Flow

interface KubernetesLogFilterModel<T> : ILogFilterModel<KubernetesContextLog> {
  override fun apply(log: KubernetesContextLog): Boolean

  fun getValue(): T
  fun updateSettings(updateAction: T.() -> T): T
  fun getSettingsFlow(): Flow<T>
  fun clearFilters()
}
