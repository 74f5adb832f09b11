/*
 * Checks the Pod logs inlay of a Deployment against a StandInServer that answers API requests with
 * the files under dir/api. podLogsInlay writes a kubeconfig whose context points at that server
 * with namespace shop, and builds a project with a Deployment web selecting app: web. It then
 * selects that context and collects the Deployment's inlay. Each test gets a click function: it
 * clicks the inlay, waits for the coroutines the click started, and returns the opened log tab's
 * containers as pod/container, or null if no tab opened. Settings, project and server are reset or
 * closed in finally.
 */
package com.intellij.kubernetes.inlays

import com.intellij.codeInsight.hints.InlayHintsProvider
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.collectAll
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.kubernetes.StandInServer
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.kubernetes.files
import com.intellij.kubernetes.logs.prettyFormatInstant
import com.intellij.kubernetes.projectWith
import com.intellij.kubernetes.view.inEditor.KubernetesContentEditor
import com.intellij.kubernetes.yaml
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseEventArea
import com.intellij.openapi.editor.event.EditorMouseMotionListener
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.LocalFileSystem
import java.awt.Point
import java.awt.event.MouseEvent
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import java.time.Instant
import javax.swing.JPanel
import javax.swing.SwingUtilities
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class PodLogsInlayTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Pod JSON with label app and one container main; the namespace defaults to shop.
   */
  private fun pod(name: String, app: String, namespace: String = "shop") =
    """{"metadata":{"name":"$name","namespace":"$namespace","labels":{"app":"$app"}},"spec":{"containers":[{"name":"main"}]}}"""

  /**
   * Wraps the pods in a v1 PodList, keeping the order given.
   */
  private fun podList(vararg pods: String) = """{"kind":"PodList","apiVersion":"v1","metadata":{"resourceVersion":"7"},"items":[${pods.joinToString(",")}]}"""

  @Test
  fun `the logs inlay of a Deployment opens a log tab for the pods the cluster runs for it`() = podLogsInlay(null) { click ->
    files(dir.resolve("api"), "api/v1/namespaces/shop/pods" to podList(pod("web-1", "web"), pod("db-1", "db"), pod("web-2", "web")))
    assertEquals(listOf("web-1/main", "web-2/main"), click())
  }

  @Test
  fun `the logs inlay of a Deployment in another namespace than the context's opens its pods there`() = podLogsInlay("other") { click ->
    files(dir.resolve("api"), "api/v1/namespaces/shop/pods" to podList(pod("web-1", "web")),
          "api/v1/namespaces/other/pods" to podList(pod("web-9", "web", "other")))
    assertEquals(listOf("web-9/main"), click())
  }

  @Test
  fun `a cluster that could not be read is read again on the next click`() = podLogsInlay(null) { click ->
    assertEquals(null, click())
    files(dir.resolve("api"), "api/v1/namespaces/shop/pods" to podList(pod("web-1", "web")))
    assertEquals(listOf("web-1/main"), click())
  }

  @Test
  fun `the logs tab of a Deployment shows the lines its pods' containers print, and new ones as they come, until it is closed`() = podLogsInlay(null) { click ->
    val log = { pod: String -> dir.resolve("api/api/v1/namespaces/shop/pods/$pod/log") }
    // The list sits at pods/index because pods is a folder that holds each pod's log; web-2 starts
    // with an empty log.
    files(dir.resolve("api"), "api/v1/namespaces/shop/pods/index" to podList(pod("web-1", "web"), pod("web-2", "web")),
          "api/v1/namespaces/shop/pods/web-1/log" to "2024-05-01T10:00:00Z started\n", "api/v1/namespaces/shop/pods/web-2/log" to "")
    click()
    // this is the project; the single content editor opened by the click is the log tab.
    val tab = FileEditorManager.getInstance(this).allEditors.filterIsInstance<KubernetesContentEditor>().single().file
    val document = tab.logManager!!.uiManager.logTabPanel.document
    // Polls every 50 ms for up to 30 s until the document has more than count lines. The text ends
    // with a newline, so the empty last line is dropped: one line "started\n" splits into two and
    // one is returned.
    fun lines(count: Int): List<String> {
      val deadline = System.currentTimeMillis() + 30_000
      while (document.text.lines().size <= count && System.currentTimeMillis() < deadline) Thread.sleep(50)
      return document.text.lines().dropLast(1)
    }
    // The expected form is the pretty-printed time in brackets, a tab, pod and container in
    // parentheses, a tab, then the message.
    val line = { time: String, source: String, message: String -> "[${prettyFormatInstant(Instant.parse(time))}]\t($source)\t$message" }
    assertEquals(listOf(line("2024-05-01T10:00:00Z", "web-1 main", "started")), lines(1))
    // A line appended to web-2's log must show up as the second line while the tab is open.
    Files.writeString(log("web-2"), "2024-05-01T10:00:01Z ready\n", StandardOpenOption.APPEND)
    assertEquals(listOf(line("2024-05-01T10:00:00Z", "web-1 main", "started"), line("2024-05-01T10:00:01Z", "web-2 main", "ready")), lines(2))

    // After the tab is closed, a new web-1 line must not reach the document; the 500 ms pause
    // gives it time to arrive if it were still being read.
    FileEditorManager.getInstance(this).closeFile(tab)
    Files.writeString(log("web-1"), "2024-05-01T10:00:02Z serving\n", StandardOpenOption.APPEND)
    Thread.sleep(500)
    assertEquals(2, lines(2).size)
  }

  /**
   * Runs [test] on the project against a stand-in API server serving the files under `api` (context namespace `shop`) with a click on
   * the "Pod logs" inlay of a Deployment `web` (in [namespace] if not null) that gives its log tab's containers, if one opened.
   */
  private fun podLogsInlay(namespace: String?, test: Project.(click: () -> List<String>?) -> Unit) {
    val server = StandInServer(files(dir.resolve("api")))
    files(dir, "kubeconfig" to """
      apiVersion: v1
      kind: Config
      clusters: [{name: stand-in, cluster: {server: "http://127.0.0.1:${server.port}"}}]
      users: [{name: dev, user: {}}]
      contexts: [{name: stand-in-shop, context: {cluster: stand-in, user: dev, namespace: shop}}]
    """.trimIndent())
    val project = projectWith(dir.resolve("project"), mapOf("web.yaml" to """
      apiVersion: apps/v1
      kind: Deployment
      metadata:
        name: web${namespace?.let { "\n        namespace: $it" } ?: ""}
      spec:
        selector:
          matchLabels:
            app: web
    """))
    // The kubectl path is set for the run and set back to null in finally.
    KubernetesApiGlobalSettings.getInstance().kubectlPathString = "kubectl"
    try {
      KubernetesApiProjectSettings.getInstance(project).configFiles = setOf(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("kubeconfig"))!!)
      val provider = KubernetesApiProvider.getInstance(project)
      // The configuration is refreshed so the kubeconfig's context is known before one is picked
      // by name.
      runBlocking { provider.refreshConfiguration() }
      provider.setContextToSettings(provider.getConfiguredContexts().single { it.name == "stand-in-shop" })

      val file = project.yaml(dir.resolve("project"), "web.yaml")
      val listeners = mutableListOf<EditorMouseMotionListener>()
      val editor = object : UserDataHolderBase(), Editor {
        private val document = DocumentImpl(file.text)
        override fun getDocument(): Document = document
        override fun getProject(): Project = project
        override fun getComponent() = JPanel()
        override fun addEditorMouseMotionListener(listener: EditorMouseMotionListener) { listeners += listener }
      }
      val inlays = mutableListOf<InlayPresentation>()
      val sink = object : InlayHintsSink {
        override fun addInlineElement(offset: Int, relatesToPrecedingText: Boolean, presentation: InlayPresentation, placeAtTheEndOfLine: Boolean) {
          inlays += presentation
        }
      }
      // The provider is taken from the registered inlay provider extensions, so its registration
      // is checked too; single fails unless exactly one matches.
      val inlayProvider = ExtensionPointName.create<InlayHintsProvider<NoSettings>>("com.intellij.codeInsight.inlayProvider").extensionList
        .single { it is KubernetesPodLogsInlayProvider }
      inlayProvider.getCollectorFor(file, editor, NoSettings(), sink)!!.collectAll(file, editor, sink)
      // The Deployment must yield exactly one inlay.
      val logs = inlays.single()

      SwingUtilities.invokeAndWait {} // the inlay registers for hovering on the EDT
      SwingUtilities.invokeAndWait {
        val event = MouseEvent(editor.component, MouseEvent.MOUSE_MOVED, 0, 0, 0, 0, 0, false)
        listeners.forEach { it.mouseMoved(EditorMouseEvent(editor, event, EditorMouseEventArea.EDITING_AREA, true, LogicalPosition(1, 0))) }
      }
      assertEquals("Pod logs", logs.text)
      // Jobs started by a click are read as children of this scope's job.
      val clicks = project.service<KubernetesInlayHintsService>().coroutineScope.coroutineContext.job
      project.test {
        // Children that exist before the click are left out, so only jobs the click started are
        // joined.
        val before = clicks.children.toSet()
        logs.mouseClicked(MouseEvent(editor.component, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false), Point())
        runBlocking { (clicks.children.toSet() - before).forEach { it.join() } }
        // The result is null if no content editor is open or the editor has no log manager.
        FileEditorManager.getInstance(project).allEditors.filterIsInstance<KubernetesContentEditor>().singleOrNull()
          ?.file?.logManager?.currentContainers()?.map { "${it.metadata?.name}/${it.name}" }
      }
    }
    finally {
      KubernetesApiGlobalSettings.getInstance().kubectlPathString = null
      Disposer.dispose(project)
      server.close()
    }
  }
}
