package com.intellij.kubernetes.config

import com.intellij.kubernetes.model.DEFAULT_K8S_VERSION
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

/**
 * Kubernetes settings of a project: the API version the model is built for, where specs come
 * from, the CRD spec sources. Changes are published on [TOPIC].
 */
@Service(Service.Level.PROJECT)
class KubernetesProjectSettings(private val project: Project) : PersistentStateComponent<KubernetesProjectSettings.State> {

  class State {
    var apiVersion: String? = DEFAULT_K8S_VERSION
    var getSpecFromCluster: Boolean = false
    var specSources: MutableList<SpecSource> = mutableListOf()
    /** Helm parameters saved per chart folder (its path). */
    var helmParameters: MutableMap<String, com.intellij.kubernetes.helm.chart.HelmChartParameters> = mutableMapOf()
  }

  private var myState = State()

  override fun getState(): State = myState

  override fun loadState(state: State) {
    myState = state
  }

  /** The API version the model is built for; null means the latest embedded one. */
  var apiVersion: String?
    get() = myState.apiVersion
    set(value) {
      if (value == myState.apiVersion) return
      myState.apiVersion = value
      project.messageBus.syncPublisher(TOPIC).onApiVersionChanged()
    }

  val specSources: List<SpecSource>
    get() = myState.specSources.filter { it.enabled }

  fun addSpecSource(pathOrUrl: String) {
    if (myState.specSources.any { it.pathOrUrl == pathOrUrl }) return
    myState.specSources += SpecSource(pathOrUrl)
    project.messageBus.syncPublisher(TOPIC).onCrdSpecSourcesChanged()
  }

  /** The Helm parameters saved for the chart in the folder, or null. */
  fun getHelmParameters(chartDir: com.intellij.openapi.vfs.VirtualFile): com.intellij.kubernetes.helm.chart.HelmChartParameters? =
    myState.helmParameters[chartDir.path]

  fun setHelmParameters(chartDir: com.intellij.openapi.vfs.VirtualFile, parameters: com.intellij.kubernetes.helm.chart.HelmChartParameters?) {
    if (parameters == null) myState.helmParameters.remove(chartDir.path) else myState.helmParameters[chartDir.path] = parameters
  }

  interface Listener {
    fun onContextNameChanged(oldValue: String?, newValue: String?) {}
    fun onApiVersionChanged() {}
    fun onCrdSpecSourcesChanged() {}
    fun onCurrentClusterChanged() {}
  }

  companion object {
    @JvmField
    val TOPIC: Topic<Listener> = Topic.create("Kubernetes project settings", Listener::class.java)

    @JvmStatic
    fun getInstance(project: Project): KubernetesProjectSettings = project.service()
  }
}
