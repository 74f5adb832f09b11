/*
 * Checks the kubectl debug actions built for a selected pod. The tests build an action event
 * holding the project, the API model, the pod and, optionally, a selected container. They read the
 * argument lists of the busybox group's children, and turn a recent template back into arguments
 * for another pod.
 */
package com.intellij.kubernetes.debug

import com.intellij.ide.host.HostProject
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.kubernetes.view.ui.actions.KUBERNETES_API_MODEL
import com.intellij.kubernetes.view.ui.actions.KUBERNETES_RESOURCE
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1EphemeralContainer
import io.kubernetes.client.openapi.models.V1ObjectMeta
import io.kubernetes.client.openapi.models.V1Pod
import io.kubernetes.client.openapi.models.V1PodSpec
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class KubectlDebugTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Two regular containers and one ephemeral one, so the tests can tell which of them are offered
   * as targets.
   */
  private val pod = V1Pod().metadata(V1ObjectMeta().name("web-1").namespace("shop")).spec(
    V1PodSpec().containers(listOf(V1Container().name("app"), V1Container().name("sidecar")))
      .ephemeralContainers(listOf(V1EphemeralContainer().name("debugger-x"))))

  private fun event(container: String?): AnActionEvent {
    val project = HostProject(dir)
    val builder = SimpleDataContext.builder()
      .add(CommonDataKeys.PROJECT, project)
      .add(KUBERNETES_API_MODEL, KubernetesApiModel(project, Context("kind-dev", kubeConfigUrl = "file:///config")))
      .add(KUBERNETES_RESOURCE, pod)
    // The selected container is added only when one is named; with null, the whole pod is the
    // selection.
    if (container != null) builder.add(KUBERNETES_SELECTED_CONTAINER, KubernetesContainerObject(pod, container))
    return AnActionEvent(builder.build(), Presentation(), "test", null)
  }

  /**
   * Each child must be a KubectlDebugWithSpecifiedParamsAction, or the cast fails the test.
   */
  private fun requests(container: String?): List<List<String>> =
    KubectlDebugWithBusyboxMultipleTargetsActionGroup().getChildren(event(container))
      .map { (it as KubectlDebugWithSpecifiedParamsAction).parameters.toKubectlArguments() }

  @Test
  fun `kubectl debug targets the selected container of the pod with busybox`() {
    // Arguments in order: the namespace with -n, then the pod, the image, the target, and the
    // shell after --.
    assertEquals(listOf(listOf("debug", "-it", "-n", "shop", "web-1", "--image=busybox", "--target=app", "--", "/bin/sh")),
                 requests("app"))
  }

  @Test
  fun `a pod offers each regular container as a target, an ephemeral container none`() {
    // Index 6 is the target: debug, -it, -n, shop, web-1 and --image=busybox take indices 0 to 5,
    // giving one action per regular container.
    assertEquals(listOf("--target=app", "--target=sidecar"), requests(null).map { it[6] })
    // Selecting the ephemeral container yields no actions at all.
    assertEquals(emptyList<List<String>>(), requests("debugger-x"))
  }

  @Test
  fun `a recent template keeps its options and runs on the chosen pod`() {
    val template = KubectlDebugParameters("shop", "web-1", "app", "nicolaka/netshoot", "--profile=netadmin  --share-processes", "bash").toTemplate()
    // The template keeps the image, the extra options and the command but takes the new namespace,
    // pod and target. The options split on whitespace, so the double space yields no empty
    // argument.
    assertEquals(listOf("debug", "-it", "-n", "ops", "api-0", "--image=nicolaka/netshoot", "--target=main",
                        "--profile=netadmin", "--share-processes", "--", "bash"),
                 template.toNormal("ops", "api-0", "main").toKubectlArguments())
  }
}
