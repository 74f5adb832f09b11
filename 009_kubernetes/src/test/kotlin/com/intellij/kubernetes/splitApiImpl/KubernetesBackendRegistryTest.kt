/*
 * Exercises the backend side of the Kubernetes split API through RemoteApiProvider.collect, which
 * maps each remote API descriptor to a factory whose call yields the implementation. The tests
 * cover several things. They check which descriptors KubernetesBackendRegistry registers, that the
 * config watcher API creates a project's KubeConfigWatcher, and that the lux panels API starts
 * kubectl to follow a container log and ends it on dispose. They also check that the floating
 * toolbar setting round-trips and how BackendKubernetesApiProviderRpcService answers for projects
 * it cannot use. Each project is a HostProject rooted in a JUnit temporary folder and is addressed
 * by its projectId.
 */
package com.intellij.kubernetes.splitApiImpl

import com.intellij.ide.host.HostProject
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import io.kubernetes.client.openapi.models.V1ObjectMeta
import io.kubernetes.client.openapi.models.V1Pod
import java.nio.file.Files
import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarRemoteApi
import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarRemoteApiProvider
import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarVisibility
import com.intellij.kubernetes.model.KubeConfigWatcher
import com.intellij.kubernetes.splitApi.KubernetesActionsRpc
import com.intellij.kubernetes.splitApi.KubernetesApiProviderRpc
import com.intellij.kubernetes.splitApi.KubernetesLuxPanelsRpc
import com.intellij.kubernetes.splitApi.RemoteConfigWatcherApi
import com.intellij.platform.project.ProjectId
import com.intellij.platform.project.projectId
import com.intellij.platform.rpc.backend.RemoteApiProvider
import fleet.rpc.remoteApiDescriptor
import java.nio.file.Path
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class KubernetesBackendRegistryTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `the backend registry serves the provider, the config watcher and the actions, each from its implementation`() {
    // Only the registry is passed in, so the map's keys are exactly the APIs it registers;
    // invoking a value creates that API's implementation.
    val apis = RemoteApiProvider.collect(listOf(KubernetesBackendRegistry()))
    assertEquals(setOf(remoteApiDescriptor<KubernetesApiProviderRpc>(), remoteApiDescriptor<RemoteConfigWatcherApi>(),
                       remoteApiDescriptor<KubernetesActionsRpc>(), remoteApiDescriptor<KubernetesLuxPanelsRpc>()), apis.keys)
    assertTrue(apis.getValue(remoteApiDescriptor<KubernetesActionsRpc>())() is BackendKubernetesActionsRpcService)
    assertTrue(apis.getValue(remoteApiDescriptor<KubernetesApiProviderRpc>())() is BackendKubernetesApiProviderRpcService)

    val project = HostProject(dir)
    val watcher = apis.getValue(remoteApiDescriptor<RemoteConfigWatcherApi>())() as RemoteConfigWatcherApi
    // initialise gets only the project id, yet the watcher service shows up on this HostProject,
    // so the id is resolved back to it; getServiceIfCreated does not create the service itself.
    runBlocking { watcher.initialise(project.projectId()) }
    assertNotNull(project.getServiceIfCreated(KubeConfigWatcher::class.java))
  }

  @Test
  fun `the lux panels API follows a container's log with kubectl and stops it when the front end disposes the panel`() {
    val kubectl = dir.resolve("kubectl")
    // The script writes its arguments to args and stays alive by waiting on a background sleep. On
    // TERM it kills that sleep, writes stopped and exits 0, so the stopped file appears only if
    // the process receives TERM.
    Files.writeString(kubectl, "#!/bin/sh\ntrap 'kill \$!; echo stopped > $dir/stopped; exit 0' TERM\necho \"\$@\" > $dir/args\nsleep 30 & wait\n")
    kubectl.toFile().setExecutable(true)
    Files.writeString(dir.resolve("config.yaml"), "apiVersion: v1\nkind: Config\ncontexts:\n- name: dev\n  context:\n    cluster: c\n")
    val project = HostProject(dir)
    KubernetesApiProjectSettings.getInstance(project).state.configPaths += dir.resolve("config.yaml").toString()
    val provider = KubernetesApiProvider.getInstance(project)
    runBlocking { provider.refreshConfiguration() }
    val context = provider.getConfiguredContexts().single { it.name == "dev" }
    val settings = KubernetesApiGlobalSettings.getInstance()
    val kubectlBefore = settings.kubectlPathString
    // The kubectl path is a global setting, so the previous value is restored in finally and does
    // not leak into other tests.
    settings.kubectlPathString = kubectl.toString()
    try {
      val rpc = RemoteApiProvider.collect(listOf(KubernetesBackendRegistry())).getValue(remoteApiDescriptor<KubernetesLuxPanelsRpc>())() as KubernetesLuxPanelsRpc
      val container = KubernetesContainerObject(V1Pod().metadata(V1ObjectMeta().name("web-1").namespace("shop")), "app")
      val id = runBlocking { rpc.renderConsoleFor(project.projectId(), context, null, container) }
      assertNotNull(id?.localValue?.component)
      fun awaitFile(name: String): String {
        val file = dir.resolve(name)
        // Polls every 50 ms for up to 10 seconds; the extra 100 ms lets the script finish writing
        // once the file exists, and a file that never appears makes readString throw.
        val deadline = System.currentTimeMillis() + 10_000
        while (!Files.exists(file) && System.currentTimeMillis() < deadline) Thread.sleep(50)
        Thread.sleep(100)
        return Files.readString(file).trim()
      }
      // The command line comes from the context name dev, the pod's namespace shop and name web-1,
      // and the container app.
      assertEquals("--context dev -n shop logs --follow pod/web-1 -c app", awaitFile("args"))
      // Disposing with the id that renderConsoleFor returned has to end kubectl with TERM for the
      // stopped file to be written.
      runBlocking { rpc.dispose(project.projectId(), id!!) }
      assertEquals("stopped", awaitFile("stopped"))
    }
    finally {
      settings.kubectlPathString = kubectlBefore
    }
  }

  @Test
  fun `the floating toolbar's setting is served to the front end`() = runBlocking {
    val apis = RemoteApiProvider.collect(listOf(KubernetesFloatingToolbarRemoteApiProvider()))
    val api = apis.getValue(remoteApiDescriptor<KubernetesFloatingToolbarRemoteApi>())() as KubernetesFloatingToolbarRemoteApi
    api.setVisibility(KubernetesFloatingToolbarVisibility.NEVER)
    assertEquals(KubernetesFloatingToolbarVisibility.NEVER, api.visibilityFlow().first())
    api.setVisibility(KubernetesFloatingToolbarVisibility.ON_MOUSE_MOVEMENT)
  }

  @Test
  fun `context changes are refused behind the licence check, even for an unknown project`() {
    val rpc = BackendKubernetesApiProviderRpcService()
    // A live project and an id with no project both throw IllegalStateException, so the refusal
    // does not depend on finding the project.
    assertThrows(IllegalStateException::class.java) { runBlocking { rpc.contextChangesFlow(HostProject(dir).projectId()) } }
    assertThrows(IllegalStateException::class.java) { runBlocking { rpc.contextChangesFlow(ProjectId("gone")) } }
  }

  @Test
  fun `calls for an unknown project give empty answers`() = runBlocking {
    val rpc = BackendKubernetesApiProviderRpcService()
    val gone = ProjectId("gone")
    // For an id that resolves to no project, the state flow completes with no items, the URL list
    // is empty, and initIfNecessary reports an error instead of throwing.
    assertEquals(emptyList<Any>(), rpc.getProviderState(gone).toList())
    assertEquals(emptyList<String>(), rpc.kubeConfigFilesUrls(gone))
    assertEquals("failed to find project on backend", rpc.initIfNecessary(gone).error)
  }
}
