package com.selradex.vgo.configuration

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

/** Whether the Go modules integration (go list, the modules registry, vendoring) is on for a project; it is by default. */
@Service(Service.Level.PROJECT)
class VgoProjectSettings(private val project: Project) {
  @Volatile
  private var integrationEnabled = true

  /** Switching it tells the [VGO_INTEGRATION_TOPIC] subscribers. */
  var isIntegrationEnabled: Boolean
    get() = integrationEnabled
    set(value) {
      if (integrationEnabled == value) return
      integrationEnabled = value
      project.messageBus.syncPublisher(VGO_INTEGRATION_TOPIC).changed()
    }

  fun interface VgoIntegrationListener {
    fun changed()
  }

  companion object {
    @JvmField
    val VGO_INTEGRATION_TOPIC: Topic<VgoIntegrationListener> = Topic("Go modules integration", VgoIntegrationListener::class.java)

    @JvmStatic
    fun getInstance(project: Project): VgoProjectSettings = project.service()
  }
}
