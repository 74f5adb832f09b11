package com.intellij.kubernetes.debug.recents

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/** The part of a kubectl debug run that is kept for reuse on other pods: image, options, executable. */
data class KubectlDebugRecentParametersTemplate(
  val image: String = "",
  val optionalParameters: String = "",
  val executable: String = "",
) {
  val name: String
    get() = listOf(image, optionalParameters, executable).filter { it.isNotBlank() }.joinToString(" ")
}

/** The project's recent kubectl debug templates, newest first, at most [MAX_TEMPLATES]. */
@Service(Service.Level.PROJECT)
class KubernetesRecentDebugsParametersService : PersistentStateComponent<KubernetesRecentDebugsParametersService.State> {
  class State {
    var templates: MutableList<KubectlDebugRecentParametersTemplate> = mutableListOf()
  }

  private var myState = State()

  override fun getState(): State = myState

  override fun loadState(state: State) {
    myState = state
  }

  @Synchronized
  fun getTemplates(): List<KubectlDebugRecentParametersTemplate> = myState.templates.toList()

  /** Puts the template first; an equal one already kept moves there. */
  @Synchronized
  fun addTemplate(template: KubectlDebugRecentParametersTemplate) {
    myState.templates.remove(template)
    myState.templates.add(0, template)
    while (myState.templates.size > MAX_TEMPLATES) myState.templates.removeAt(myState.templates.lastIndex)
  }

  @Synchronized
  fun rewriteTemplatesList(templates: List<KubectlDebugRecentParametersTemplate>) {
    myState.templates = templates.distinct().take(MAX_TEMPLATES).toMutableList()
  }

  companion object {
    const val MAX_TEMPLATES = 10

    @JvmStatic
    fun getInstance(project: Project): KubernetesRecentDebugsParametersService = project.service()
  }
}
