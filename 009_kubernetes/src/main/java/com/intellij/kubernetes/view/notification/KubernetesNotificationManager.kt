package com.intellij.kubernetes.view.notification

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import kotlin.coroutines.cancellation.CancellationException

/** Reports the failures of Kubernetes work to the user as notifications. */
@Service(Service.Level.PROJECT)
class KubernetesNotificationManager(private val project: Project) {
  /** Runs the work; a failure (other than cancellation) is logged and shown as an error notification. */
  suspend fun <T> tryAndReportAsync(work: suspend () -> T): T? =
    try {
      work()
    }
    catch (e: CancellationException) {
      throw e
    }
    catch (e: Exception) {
      logger<KubernetesNotificationManager>().info(e)
      notifyError(e.message ?: e.toString())
      null
    }

  fun notifyError(message: String) {
    Notification(GROUP_ID, message, NotificationType.ERROR).notify(project)
  }

  companion object {
    const val GROUP_ID = "Kubernetes"

    @JvmStatic
    fun getInstance(project: Project): KubernetesNotificationManager = project.service()
  }
}
