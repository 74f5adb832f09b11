package com.intellij.kubernetes.splitApiImpl

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.filters.TextConsoleBuilderFactory
import com.intellij.execution.process.OSProcessHandler
import com.intellij.ide.rpc.ComponentDirectTransferId
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.getDefaultShellBinPath
import com.intellij.kubernetes.api.settings.defaultKubectlPath
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.kubernetes.view.ui.actions.SelectedKubernetesResource
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.util.concurrency.annotations.RequiresEdt

/**
 * The log console of [container], followed with `kubectl logs`: of the selected resource (a
 * deployment, a job…) when given, else of the container's pod.
 */
@RequiresEdt
internal fun renderConsoleInEdt(
  lifetime: Disposable, project: Project, apiModel: KubernetesApiModel, rpc: KubernetesLuxPanelsRpcImpl,
  selectedKubernetesResource: SelectedKubernetesResource?, container: KubernetesContainerObject,
): ComponentDirectTransferId? {
  val target = selectedKubernetesResource?.let { "${it.kind.lowercase()}/${it.name}" } ?: "pod/${container.metadata?.name}"
  val namespace = selectedKubernetesResource?.namespace ?: container.metadata?.namespace ?: apiModel.namespace
  return renderKubectlInEdt(lifetime, project, apiModel, rpc, namespace, listOf("logs", "--follow", target, "-c", container.name))
}

/** A shell in [container], started with `kubectl exec`; lines typed in the console go to it. */
@RequiresEdt
internal fun renderShellInEdt(
  lifetime: Disposable, project: Project, apiModel: KubernetesApiModel, rpc: KubernetesLuxPanelsRpcImpl,
  container: KubernetesContainerObject,
): ComponentDirectTransferId? {
  val namespace = container.metadata?.namespace ?: apiModel.namespace
  val args = listOf("exec", "-i", container.metadata?.name.orEmpty(), "-c", container.name, "--", getDefaultShellBinPath(project))
  return renderKubectlInEdt(lifetime, project, apiModel, rpc, namespace, args)
}

/**
 * Runs kubectl against the model's context in a console handed to the front end; disposing
 * [lifetime] stops kubectl. Null (and [lifetime] disposed) when kubectl cannot start.
 */
private fun renderKubectlInEdt(
  lifetime: Disposable, project: Project, apiModel: KubernetesApiModel, rpc: KubernetesLuxPanelsRpcImpl,
  namespace: String, args: List<String>,
): ComponentDirectTransferId? {
  val commandLine = GeneralCommandLine(listOf(defaultKubectlPath(), "--context", apiModel.currentContext, "-n", namespace) + args)
    .withWorkDirectory(project.basePath)
  val handler = try {
    OSProcessHandler(commandLine)
  }
  catch (e: ExecutionException) {
    logger<KubernetesLuxPanelsRpcImpl>().warn("cannot start ${commandLine.commandLineString}", e)
    Disposer.dispose(lifetime)
    return null
  }
  val console = TextConsoleBuilderFactory.getInstance().createBuilder(project).console
  Disposer.register(lifetime, console)
  Disposer.register(lifetime) { handler.destroyProcess() }
  console.attachToProcess(handler)
  handler.startNotify()
  return rpc.transferComponent(project, console.component, lifetime)
}
