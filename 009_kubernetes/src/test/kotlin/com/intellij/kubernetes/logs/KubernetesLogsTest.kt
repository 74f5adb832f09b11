package com.intellij.kubernetes.logs

import com.intellij.ide.host.HostProject
import com.intellij.kubernetes.StandInServer
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.files
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.kubernetes.view.settings.KubernetesLogsSettings
import io.kubernetes.client.openapi.models.CoreV1Event
import io.kubernetes.client.openapi.models.V1EventSource
import io.kubernetes.client.openapi.models.V1ObjectMeta
import io.kubernetes.client.openapi.models.V1ObjectReference
import io.kubernetes.client.openapi.models.V1Pod
import java.nio.file.Path
import java.time.Instant
import java.time.OffsetDateTime
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class KubernetesLogsTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Container "app" of pod web-1 in namespace shop; parsed lines name this pod and container as
   * their source.
   */
  private val container = KubernetesContainerObject(V1Pod().metadata(V1ObjectMeta().name("web-1").namespace("shop")), "app")

  @Test
  fun `pod log is streamed through the kubectl proxy path and a Status line ends it`() {
    // A line holding a Status object ends the stream, so the line after it must never be returned.
    val log = "2024-05-01T10:00:00Z started\n2024-05-01T10:00:01Z ready\n" +
              """{"kind":"Status","apiVersion":"v1","status":"Failure","message":"container app is terminated","code":400}""" +
              "\n2024-05-01T10:00:02Z never read\n"
    // The served path is the pod log endpoint under the API root, which is the path the flow
    // requests when given this port.
    StandInServer(files(dir.resolve("api"), "api/v1/namespaces/shop/pods/web-1/log" to log)).use { server ->
      val model = KubernetesApiModel(HostProject(dir), Context("kind-dev", kubeConfigUrl = dir.resolve("config").toUri().toString()))
      // A since time 30 seconds back is expected below to produce sinceSeconds=40, so the request
      // asks for 10 seconds more than the gap.
      val since = Instant.now().minusSeconds(30)
      val lines = runBlocking {
        buildStreamPodLogFlow(model, "shop", "web-1", "app", server.port, sinceTime = since, follow = false).toList()
      }
      model.dispose()
      assertEquals(listOf("2024-05-01T10:00:00Z started", "2024-05-01T10:00:01Z ready"), lines)
      // single() requires exactly one request; its query is compared as a set so parameter order
      // does not matter.
      val query = server.requests.single().substringAfter('?').split('&').toSet()
      assertEquals(setOf("container=app", "follow=false", "timestamps=true", "sinceSeconds=40"), query)
    }
  }

  @Test
  fun `a pod log streams through the real kubectl proxy, and its error answer gives no lines`() {
    val log = "2024-05-01T10:00:00Z started\n2024-05-01T10:00:01Z ready\n2024-05-01T10:00:02Z serving\n"
    val server = StandInServer(files(dir.resolve("api"), "api/v1/namespaces/shop/pods/web-1/log" to log))
    val config = files(dir, "config" to """
      apiVersion: v1
      kind: Config
      clusters: [{name: stand-in, cluster: {server: "http://127.0.0.1:${server.port}"}}]
      users: [{name: dev, user: {}}]
      contexts: [{name: kind-dev, context: {cluster: stand-in, user: dev}}]
    """.trimIndent()).resolve("config")
    val model = KubernetesApiModel(HostProject(dir), Context("kind-dev", kubeConfigUrl = config.toUri().toString()))
    // Points the kubectl path at a bare name so the proxy is started from PATH; it is reset to
    // null in finally.
    KubernetesApiGlobalSettings.getInstance().kubectlPathString = "kubectl"
    try {
      // Each call reruns the whole flow through the proxy port the model returns.
      val stream = { runBlocking { buildStreamPodLogFlow(model, "shop", "web-1", "app", model.ensureProxyPort(), follow = false).toList() } }
      // Splitting leaves an empty entry after the final newline; dropping it leaves the three
      // served lines.
      assertEquals(log.lines().filter { it.isNotEmpty() }, stream())
      server.close()
      // With the server closed, the proxy answers with an error and the flow yields no lines
      // instead of throwing.
      assertEquals(emptyList<String>(), stream())
    }
    finally {
      server.close()
      model.dispose()
      KubernetesApiGlobalSettings.getInstance().kubectlPathString = null
    }
  }

  @Test
  fun `since time becomes whole seconds, at least one, and none for the future`() {
    // Null and future instants give null; 400 ms back still gives 1, the minimum; 90.3 seconds
    // back gives 90, with the fraction dropped.
    assertNull(parseSinceTimeToSeconds(null))
    assertNull(parseSinceTimeToSeconds(Instant.now().plusSeconds(60)))
    assertEquals(1L, parseSinceTimeToSeconds(Instant.now().minusMillis(400)))
    assertEquals(90L, parseSinceTimeToSeconds(Instant.now().minusSeconds(90).minusMillis(300)))
  }

  @Test
  fun `a raw log line is split into timestamp and message, with ANSI codes dropped when the settings say so`() {
    val settings = KubernetesLogsSettings.getInstance()
    // A timestamp, one space, then a message whose INFO word is wrapped in ANSI colour escape
    // codes.
    val raw = "2024-05-01T10:00:00.250Z \u001B[32mINFO\u001B[0m listening on :8080"
    try {
      settings.dropAnsi = true
      val log = KubernetesContextLog.fromString(raw, container)!!
      assertEquals(Instant.parse("2024-05-01T10:00:00.250Z"), log.timestamp)
      assertEquals("INFO listening on :8080", log.message)
      // The source is the pod name and container name joined by a space.
      assertEquals("web-1 app", log.source)

      settings.dropAnsi = false
      assertEquals("\u001B[32mINFO\u001B[0m listening on :8080", KubernetesContextLog.fromString(raw, container)!!.message)
    }
    finally {
      // Restores true, the value the logs settings page test expects to find selected.
      settings.dropAnsi = true
    }
    // A line without a space separator, or whose first part is no instant, gives null instead of
    // an entry.
    assertNull(KubernetesContextLog.fromString("no-separator", container))
    assertNull(KubernetesContextLog.fromString("10:00 not an instant", container))
  }

  @Test
  fun `a cluster event becomes a log line named by its source and object`() {
    val context = Context("kind-dev", kubeConfigUrl = "file:///config")
    val event = CoreV1Event().type("Warning").reason("BackOff").message("Back-off restarting")
      .source(V1EventSource().component("kubelet")).involvedObject(V1ObjectReference().name("web-1"))
      .lastTimestamp(OffsetDateTime.parse("2024-05-01T10:00:00Z"))
    val log = KubernetesContextLog.fromEvent(event, context)
    assertEquals(Instant.parse("2024-05-01T10:00:00Z"), log.timestamp)
    assertEquals("kubelet web-1", log.source)
    // The message joins type, reason and message as labelled fields separated by tabs.
    assertEquals("Type: Warning\tReason: BackOff\tMessage: Back-off restarting", log.message)
    assertEquals(true, log.isEvent())
    // An event that has neither a source component nor an involved object falls back to the source
    // "Cluster Event".
    assertEquals("Cluster Event", KubernetesEventLog(CoreV1Event().type("Normal"), context).source)
  }
}
