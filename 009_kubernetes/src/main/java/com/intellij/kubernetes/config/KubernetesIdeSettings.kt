package com.intellij.kubernetes.config

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service

/** Kubernetes settings of the IDE: the CRD spec sources of every project. */
@Service(Service.Level.APP)
class KubernetesIdeSettings : PersistentStateComponent<KubernetesIdeSettings.State> {

  class State {
    var specSources: MutableList<SpecSource> = mutableListOf()
  }

  private var myState = State()

  override fun getState(): State = myState

  override fun loadState(state: State) {
    myState = state
  }

  val specSources: List<SpecSource>
    get() = myState.specSources.filter { it.enabled }
}
