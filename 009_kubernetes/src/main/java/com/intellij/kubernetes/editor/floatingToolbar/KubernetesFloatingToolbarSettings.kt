/*
 * Keeps the Kubernetes floating toolbar's visibility in one back-end StateFlow and lets the front
 * end reach it over RPC. Back-end editors collect the service's flow. The RPC implementation hands
 * that same flow to remote callers and sends their writes through the service's setter, so both
 * sides watch a single value.
 */
package com.intellij.kubernetes.editor.floatingToolbar

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** When the floating toolbar of Kubernetes files shows. */
enum class KubernetesFloatingToolbarVisibility {
  ALWAYS,
  ON_MOUSE_MOVEMENT,
  NEVER,
}

/** The text of a visibility in menus and the settings page. */
fun KubernetesFloatingToolbarVisibility.toPopupItemText(): String = when (this) {
  KubernetesFloatingToolbarVisibility.ALWAYS -> KubernetesBundle.message("floating.toolbar.visibility.always")
  KubernetesFloatingToolbarVisibility.ON_MOUSE_MOVEMENT -> KubernetesBundle.message("floating.toolbar.visibility.on.mouse.movement")
  KubernetesFloatingToolbarVisibility.NEVER -> KubernetesBundle.message("floating.toolbar.visibility.never")
}

/** The back end's floating toolbar setting, watched by the editors. */
@Service(Service.Level.APP)
class KubernetesFloatingToolbarSettingsBackend {
  /**
   * Starts at ON_MOUSE_MOVEMENT. A StateFlow ignores a set equal to its current value, so
   * collectors see only real changes.
   */
  private val visibility = MutableStateFlow(KubernetesFloatingToolbarVisibility.ON_MOUSE_MOVEMENT)

  /**
   * Read-only view, so setVisibility is the only way to change the value. A new collector gets the
   * current value at once, then each later one.
   */
  val visibilityFlow: StateFlow<KubernetesFloatingToolbarVisibility> get() = visibility

  fun setVisibility(value: KubernetesFloatingToolbarVisibility) {
    visibility.value = value
  }

  companion object {
    @JvmStatic
    fun getInstance(): KubernetesFloatingToolbarSettingsBackend = service()
  }
}

/** The floating toolbar setting, as the front end reaches it. */
@Rpc
interface KubernetesFloatingToolbarRemoteApi : RemoteApi<Unit> {
  suspend fun visibilityFlow(): Flow<KubernetesFloatingToolbarVisibility>
  suspend fun setVisibility(value: KubernetesFloatingToolbarVisibility)
}

internal class KubernetesFloatingToolbarRemoteApiImpl : KubernetesFloatingToolbarRemoteApi {
  /**
   * Returns the service's own StateFlow, so a remote collector starts with the current visibility
   * and follows every change.
   */
  override suspend fun visibilityFlow(): Flow<KubernetesFloatingToolbarVisibility> = KubernetesFloatingToolbarSettingsBackend.getInstance().visibilityFlow

  /**
   * Goes through the back-end service, so editors on the back end and remote collectors both see
   * the new value.
   */
  override suspend fun setVisibility(value: KubernetesFloatingToolbarVisibility) =
    KubernetesFloatingToolbarSettingsBackend.getInstance().setVisibility(value)
}
