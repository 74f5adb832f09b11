package com.intellij.lang.typescript.editing

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.lang.typescript.compiler.TypeScriptServiceHolder
import com.intellij.lang.typescript.compiler.languageService.TypeScriptServerServiceImpl
import com.intellij.lang.typescript.lsp.getTsGoLSPService
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.runReadActionBlocking
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiFile

/**
 * Tracks whether the TypeScript service is able to provide inlay hints.
 *
 * A known failure is a request that fails with "Debug Failure. Unexpected node" in `visitForDisplayParts`.
 * After such a failure, hints are not requested again until a new service session has started.
 *
 * ```
 * State Okay
 *   [Success] [Check] -> Stay in the current state
 *   [Failure] -> State KnownFailure
 *
 * State KnownFailure
 *   [Success] [Failure] -> Stay in the current state
 *   [Check in a new session] -> State Probe
 *
 * State Probe
 *   [Success] -> State Okay
 *   [Failure] -> State KnownFailure
 *   [Check] -> Stay in the current state
 * ```
 * The user is notified when hints get disabled (Okay -> KnownFailure) and when they get restored (Probe -> Okay).
 */
@Service(Service.Level.PROJECT)
class TypeScriptInlayHintsSupportedService(val project: Project) {
  companion object {
    fun service(project: Project): TypeScriptInlayHintsSupportedService = project.service()

    const val ENABLED_KEY : String = "typescript.service.provideInlayHints.enabled"

    /**
     * @see [InlayHintsServiceSupported]
     */
    fun getSupported(file: PsiFile): InlayHintsServiceSupported {
      return service(file.project).getSupported(file)
    }
  }

  private var state : ServiceHintsState = ServiceHintsState.Okay
  /**
   * Null until the first state change; compared with the service's session id on Check.
   */
  private var stateUpdateSessionId : Long? = null // sessionId value when the state value was last updated

  /**
   * Inlay hints come from TypeScript Go when it accepts the file; otherwise from the TypeScript
   * service, starting with TypeScript 4.4.
   */
  fun getSupported(file: PsiFile) : InlayHintsServiceSupported {
    // TypeScript Go takes precedence even when the registry flag is off, since the flag is checked
    // only afterwards.
    if (file.virtualFile != null && getTsGoLSPService(project).isAcceptable(file.virtualFile)) {
      return InlayHintsServiceSupported.TypeScriptGo
    }

    if (!Registry.get(ENABLED_KEY).asBoolean()) {
      return InlayHintsServiceSupported.UnsupportedOrFailed
    }

    val virtualFile = file.virtualFile ?: return InlayHintsServiceSupported.UnsupportedOrFailed

    val service = TypeScriptServiceHolder.getForFile(project, virtualFile) ?: return InlayHintsServiceSupported.UnsupportedOrFailed
    if (!(service is TypeScriptServerServiceImpl && service.supportsInlayHints(file))) return InlayHintsServiceSupported.UnsupportedOrFailed

    // The context check runs inside a blocking read action.
    if (runReadActionBlocking { service.isDisabledByContext(virtualFile) }) return InlayHintsServiceSupported.UnsupportedOrFailed

    val version = service.serviceVersion
    // An unknown version is treated as supported. For example 4.3 is rejected, while 4.4 and 5.0
    // pass.
    val supportedByVersion = version == null || version.major >= 5 ||
                             version.major == 4 && version.minor >= 4
    if (supportedByVersion) {
      // Each query is a Check input, so querying alone can move KnownFailure to Probe once a new
      // session exists.
      return when (updateState(service, ClientInput.Check)) {
        ServiceHintsState.Okay -> InlayHintsServiceSupported.ServiceSupported
        ServiceHintsState.KnownFailure -> InlayHintsServiceSupported.UnsupportedOrFailed
        ServiceHintsState.Probe -> InlayHintsServiceSupported.ProbeAfterFailure
      }
    }
    return InlayHintsServiceSupported.UnsupportedOrFailed
  }

  private enum class ServiceHintsState {
    /**
     * The service is responsive.
     */
    Okay,

    /**
     * A hint request failed with a known failure.
     */
    KnownFailure,

    /**
     * A failure was known, but a new session has started since then,
     * so hints are requested again to check the service.
     */
    Probe
  }

  private enum class ClientInput {
    Success,
    Failure,
    Check
  }

  fun reportStatus(service: TypeScriptService, success: Boolean, message: String?) {
    // State is tracked only for the server-based service, matching the type check in getSupported.
    if (service !is TypeScriptServerServiceImpl) return
    if (success) {
      updateState(service, ClientInput.Success)
    } else if (message?.contains("Error processing request. Debug Failure. Unexpected node") == true && message.contains("visitForDisplayParts")) {
      updateState(service, ClientInput.Failure)
    }
  }


  private fun updateState(service: TypeScriptServerServiceImpl, clientInput: ClientInput) : ServiceHintsState {
    val currentSessionId = service.currentSessionId
    // The session id is read before taking the lock; the transition below compares against and
    // stamps this value, so a session that changes mid-call is seen on the next Check.
    val (prev, handledState) = synchronized(this) {
      val prev = state
      val newState = when(prev) {
        ServiceHintsState.Okay -> when (clientInput) {
          ClientInput.Success -> ServiceHintsState.Okay
          ClientInput.Failure -> ServiceHintsState.KnownFailure
          ClientInput.Check -> ServiceHintsState.Okay
        }
        ServiceHintsState.KnownFailure -> when (clientInput) {
          ClientInput.Success -> ServiceHintsState.KnownFailure
          ClientInput.Failure -> ServiceHintsState.KnownFailure
          ClientInput.Check -> {
            // Comparing with the session recorded at the last state change means a failure only
            // blocks hints for the session it happened in; a null id on either side still counts
            // as unequal to a non-null one.
            if (stateUpdateSessionId != currentSessionId) {
              // A new session has started since the failure.
              ServiceHintsState.Probe
            }
            else ServiceHintsState.KnownFailure
          }
        }
        ServiceHintsState.Probe -> when (clientInput) {
          ClientInput.Success -> ServiceHintsState.Okay
          ClientInput.Failure -> ServiceHintsState.KnownFailure
          ClientInput.Check -> ServiceHintsState.Probe
        }
      }

      // The session id is stamped only on an actual change, so repeated Checks or Successes in
      // KnownFailure keep the id of the failing session.
      if (newState != prev) {
        state = newState
        stateUpdateSessionId = currentSessionId
      }

      (prev to newState)
    }

    // Notifications are built outside the lock; only Okay -> KnownFailure and Probe -> Okay
    // notify, so a failure during Probe stays silent.
    val notificationText = when {
      prev == ServiceHintsState.Okay && handledState == ServiceHintsState.KnownFailure -> JavaScriptBundle.message("notification.provideInlayHints.serviceDisabled")
      prev == ServiceHintsState.Probe && handledState == ServiceHintsState.Okay -> JavaScriptBundle.message("notification.provideInlayHints.serviceRestored")
      else -> null
    }

    if (notificationText != null) {
      NotificationGroupManager.getInstance().getNotificationGroup("provideInlayHints status")
        .createNotification(notificationText, NotificationType.INFORMATION)
        .notify(project)
    }
    return handledState
  }
}
