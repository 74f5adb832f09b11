package com.intellij.kubernetes.debug

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.settings.defaultKubectlPath
import com.intellij.kubernetes.debug.recents.KubectlDebugRecentParametersTemplate
import com.intellij.kubernetes.debug.recents.KubernetesRecentDebugsParametersService
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.kubernetes.view.ui.actions.KUBERNETES_RESOURCE
import com.intellij.kubernetes.view.ui.actions.getBackendApiModel
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1Pod

/** Whether the kubectl debug actions are offered (registry key, on by default). */
fun isKubectlDebugSupportEnabled(): Boolean = Registry.`is`("kubernetes.kubectl.debug.enabled", true)

/** The container selected in the services view. */
val KUBERNETES_SELECTED_CONTAINER: DataKey<KubernetesContainerObject> = DataKey.create("Kubernetes.SelectedContainer")

/** The selected pod (a container's pod when a container is selected) and the selected container, if any. */
fun AnActionEvent.getSelectedPodAndContainer(): Pair<V1Pod?, KubernetesContainerObject?> {
  val container = getData(KUBERNETES_SELECTED_CONTAINER)
  val pod = container?.parentPod ?: getData(KUBERNETES_RESOURCE) as? V1Pod
  return pod to container
}

/** Whether the container is one of its pod's ephemeral (debug) containers. */
fun KubernetesContainerObject.isEphemeral(): Boolean =
  parentPod.spec?.ephemeralContainers?.any { it.name == name } == true

/** The pod's regular containers (ephemeral ones are kept apart in the spec). */
fun V1Pod.getContainersExceptEphemeral(): List<V1Container> = spec?.containers.orEmpty()

/** One `kubectl debug` run: an ephemeral container from [image] next to [target] in the pod, running [executable]. */
data class KubectlDebugParameters(
  val namespace: String,
  val pod: String,
  val target: String,
  val image: String,
  val optionalParameters: String,
  val executable: String,
) {
  /** The kubectl arguments: `debug -it -n NS POD --image=IMAGE --target=TARGET [OPTIONS] [-- EXECUTABLE]`. */
  fun toKubectlArguments(): List<String> = buildList {
    addAll(listOf("debug", "-it", "-n", namespace, pod, "--image=$image", "--target=$target"))
    addAll(optionalParameters.split(Regex("\\s+")).filter { it.isNotEmpty() })
    if (executable.isNotBlank()) addAll(listOf("--", executable))
  }

  fun toTemplate(): KubectlDebugRecentParametersTemplate = KubectlDebugRecentParametersTemplate(image, optionalParameters, executable)
}

/** The template applied to a pod and target container. */
fun KubectlDebugRecentParametersTemplate.toNormal(namespace: String, pod: String, target: String): KubectlDebugParameters =
  KubectlDebugParameters(namespace, pod, target, image, optionalParameters, executable)

/** The command a recent-debug template runs, as shown in the settings (pod and target as placeholders). */
fun getPrintableCliCommandForSettings(project: Project, item: KubectlDebugRecentParametersTemplate): String =
  (listOf("kubectl") + item.toNormal("<namespace>", "<pod>", "<target>").toKubectlArguments()).joinToString(" ")

/** Runs `kubectl debug` with the parameters against the model's context and remembers them as a recent template. */
class KubectlDebugWithSpecifiedParamsAction(
  private val apiModel: KubernetesApiModelInterface,
  val parameters: KubectlDebugParameters,
  text: String,
) : DumbAwareAction(text) {
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    KubernetesRecentDebugsParametersService.getInstance(apiModel.project).addTemplate(parameters.toTemplate())
    val commandLine = GeneralCommandLine(listOf(defaultKubectlPath(), "--context", apiModel.currentContext) + parameters.toKubectlArguments())
    OSProcessHandler(commandLine).startNotify()
  }
}

/** Offers one debug action per target container of the selected pod. */
abstract class KubectlDebugMultipleTargetsActionGroupBase : ActionGroup(), DumbAware {
  abstract fun getNamespace(e: AnActionEvent): String?
  abstract fun getPod(e: AnActionEvent): String?
  abstract fun getTargets(e: AnActionEvent): List<String>
  abstract fun getImage(): String
  abstract fun getOptionalParameters(): String
  abstract fun getExecutable(e: AnActionEvent): String

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = isKubectlDebugSupportEnabled() && getChildren(e).isNotEmpty()
  }

  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    if (e == null) return AnAction.EMPTY_ARRAY
    val apiModel = e.getBackendApiModel() ?: return AnAction.EMPTY_ARRAY
    val namespace = getNamespace(e) ?: return AnAction.EMPTY_ARRAY
    val pod = getPod(e) ?: return AnAction.EMPTY_ARRAY
    val executable = getExecutable(e)
    return getTargets(e).map { target ->
      KubectlDebugWithSpecifiedParamsAction(apiModel, KubectlDebugParameters(namespace, pod, target, getImage(), getOptionalParameters(), executable), target)
    }.toTypedArray()
  }
}

/** A recent template applied to a pod with several possible targets: one action per target. */
class KubectlDebugMultipleTargetsActionGroup(
  private val namespace: String,
  private val pod: String,
  private val targets: List<String>,
  private val image: String,
  private val optionalParameters: String,
  private val executable: String,
  name: String,
) : KubectlDebugMultipleTargetsActionGroupBase() {
  init {
    templatePresentation.text = name
    isPopup = true
  }

  override fun getNamespace(e: AnActionEvent): String = namespace
  override fun getPod(e: AnActionEvent): String = pod
  override fun getTargets(e: AnActionEvent): List<String> = targets
  override fun getImage(): String = image
  override fun getOptionalParameters(): String = optionalParameters
  override fun getExecutable(e: AnActionEvent): String = executable
}
