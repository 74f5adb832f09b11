package com.intellij.kubernetes.splitApiImpl

import com.intellij.ide.host.HostProject
import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarRemoteApi
import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarRemoteApiProvider
import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarVisibility
import com.intellij.kubernetes.model.KubeConfigWatcher
import com.intellij.kubernetes.splitApi.KubernetesActionsRpc
import com.intellij.kubernetes.splitApi.KubernetesApiProviderRpc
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
    val apis = RemoteApiProvider.collect(listOf(KubernetesBackendRegistry()))
    assertEquals(setOf(remoteApiDescriptor<KubernetesApiProviderRpc>(), remoteApiDescriptor<RemoteConfigWatcherApi>(),
                       remoteApiDescriptor<KubernetesActionsRpc>()), apis.keys)
    assertTrue(apis.getValue(remoteApiDescriptor<KubernetesActionsRpc>())() is BackendKubernetesActionsRpcService)
    assertTrue(apis.getValue(remoteApiDescriptor<KubernetesApiProviderRpc>())() is BackendKubernetesApiProviderRpcService)

    val project = HostProject(dir)
    val watcher = apis.getValue(remoteApiDescriptor<RemoteConfigWatcherApi>())() as RemoteConfigWatcherApi
    runBlocking { watcher.initialise(project.projectId()) }
    assertNotNull(project.getServiceIfCreated(KubeConfigWatcher::class.java))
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
    assertThrows(IllegalStateException::class.java) { runBlocking { rpc.contextChangesFlow(HostProject(dir).projectId()) } }
    assertThrows(IllegalStateException::class.java) { runBlocking { rpc.contextChangesFlow(ProjectId("gone")) } }
  }

  @Test
  fun `calls for an unknown project give empty answers`() = runBlocking {
    val rpc = BackendKubernetesApiProviderRpcService()
    val gone = ProjectId("gone")
    assertEquals(emptyList<Any>(), rpc.getProviderState(gone).toList())
    assertEquals(emptyList<String>(), rpc.kubeConfigFilesUrls(gone))
    assertEquals("failed to find project on backend", rpc.initIfNecessary(gone).error)
  }
}
