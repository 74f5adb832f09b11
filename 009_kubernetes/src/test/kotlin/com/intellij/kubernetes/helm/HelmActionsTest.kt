/*
 * Drives the Helm actions on charts written into a temp folder and checks both the command each
 * one sends to helm and what helm prints. It then covers the charts modification tracker and the
 * values schema providers. For each test, charts() writes three charts, picks the helm binary and
 * saves parameters for demo and broken. run() listens on HelmExecutionManager.TOPIC, fires an
 * action through update and actionPerformed, and blocks until the first request and process output
 * are published. The listener and schema tests build their own project per test and do not run
 * helm.
 */
package com.intellij.kubernetes.helm

import com.intellij.execution.process.ProcessOutput
import com.intellij.ide.host.HostProject
import com.intellij.ide.host.awaitStartupWork
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.kubernetes.files
import com.intellij.kubernetes.helm.chart.EffectiveHelmParameters
import com.intellij.kubernetes.helm.chart.HelmChartParameters
import com.intellij.kubernetes.ui.actions.HelmLintAction
import com.intellij.kubernetes.ui.actions.HelmViewTemplateRenderAction
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.newvfs.BulkFileListenerBackgroundable
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Runs the real helm (from PATH, else ~/go/bin where `go install` puts it) on small charts. */
class HelmActionsTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var project: HostProject

  /**
   * demo renders a Deployment through a helper plus a Service, broken lacks the version helm lint
   * requires, and app depends on demo through a file repository path relative to app.
   */
  @BeforeEach
  fun charts() {
    files(dir,
          "demo/Chart.yaml" to "apiVersion: v2\nname: demo\nversion: 0.1.0\n",
          "demo/values.yaml" to "replicas: 2\n",
          "demo/templates/_helpers.tpl" to "{{- define \"demo.name\" -}}demo{{- end -}}\n",
          "demo/templates/deployment.yaml" to "kind: Deployment\nmetadata:\n  name: {{ include \"demo.name\" . }}\nspec:\n  replicas: {{ .Values.replicas }}\n",
          "demo/templates/service.yaml" to "kind: Service\nmetadata:\n  name: demo\n",
          "broken/Chart.yaml" to "apiVersion: v2\nname: broken\n",
          "broken/templates/cm.yaml" to "kind: ConfigMap\n",
          "app/Chart.yaml" to "apiVersion: v2\nname: app\nversion: 0.1.0\ndependencies:\n- name: demo\n  version: 0.1.0\n  repository: file://../demo\n")
    project = HostProject(dir)
    // helm counts as on PATH if any PATH entry holds an executable named helm; an unset PATH is
    // read as empty.
    val onPath = System.getenv("PATH").orEmpty().split(java.io.File.pathSeparator).any { Files.isExecutable(Path.of(it, "helm")) }
    // A bare helm is stored so the process finds it on PATH; otherwise the absolute path under the
    // home folder's go/bin goes into the global settings.
    KubernetesApiGlobalSettings.getInstance().helmPathString = if (onPath) "helm" else Path.of(System.getProperty("user.home"), "go/bin/helm").toString()
    // Parameters with showConfigDialog off are saved, keyed by chart folder, for the two charts
    // the run-based tests use; app gets none.
    for (chart in listOf("demo", "broken")) {
      KubernetesProjectSettings.getInstance(project).setHelmParameters(file(chart), HelmChartParameters(showConfigDialog = false))
    }
  }

  /**
   * Resolves a path under the temp folder through the local VFS; the !! fails the test if nothing
   * is found.
   */
  private fun file(path: String) = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(path))!!

  /**
   * The subscription is made before actionPerformed so a result published during that call is not
   * missed. complete keeps only the first published pair, and get throws a TimeoutException if
   * none arrives within 60 seconds.
   */
  private fun run(action: AnAction, path: String): Pair<HelmExecutionManager.ExecutionRequest, ProcessOutput> {
    val result = CompletableFuture<Pair<HelmExecutionManager.ExecutionRequest, ProcessOutput>>()
    project.messageBus.connect().subscribe(HelmExecutionManager.TOPIC, HelmExecutionManager.Listener { r, o -> result.complete(r to o) })
    val context = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).add(CommonDataKeys.VIRTUAL_FILE, file(path)).build()
    val event = AnActionEvent(context, Presentation(), "test", null)
    action.update(event)
    // The message names the action and path so a failure shows which one was not offered.
    assertTrue(event.presentation.isEnabledAndVisible, "$action on $path")
    action.actionPerformed(event)
    return result.get(60, TimeUnit.SECONDS)
  }

  @Test
  fun `helm lint reports the error of a chart without a version`() {
    val (request, output) = run(HelmLintAction(), "broken/Chart.yaml")
    // The recorded command is just lint. broken has no version, so helm must exit with a nonzero
    // code.
    assertEquals(listOf("lint"), request.command)
    assertNotEquals(0, output.exitCode)
    // The message is searched in stdout and stderr joined, so the check does not depend on which
    // stream helm uses.
    assertTrue("version is required" in output.stdout + output.stderr, output.stdout)
  }

  @Test
  fun `rendering a template renders only that template with the chart's values`() {
    val (request, output) = run(HelmViewTemplateRenderAction(), "demo/templates/deployment.yaml")
    // The template path is given relative to the chart root, not to the project.
    assertEquals(listOf("template", "--show-only", "templates/deployment.yaml", "--debug"), request.command)
    assertEquals(0, output.exitCode, output.stderr)
    // replicas: 2 comes from values.yaml and name: demo from the demo.name helper. The Service
    // template must be absent because --show-only limits output to the one template.
    assertTrue("replicas: 2" in output.stdout && "name: demo" in output.stdout, output.stdout)
    assertFalse("kind: Service" in output.stdout, output.stdout)
  }

  @Test
  fun `a template renders with the parameters saved for its chart`() {
    // The saved setValues map must turn into --set replicas=5 in the context parameters and
    // override the 2 from values.yaml. The action is looked up by its registered ID, so its
    // registration is checked too.
    KubernetesProjectSettings.getInstance(project).setHelmParameters(
      file("demo"), HelmChartParameters(EffectiveHelmParameters(setValues = mapOf("replicas" to "5")), showConfigDialog = false))
    val (request, output) = run(ActionManager.getInstance().getAction("Kubernetes.Helm.ViewTemplateRender"), "demo/templates/deployment.yaml")
    assertEquals(listOf("--set", "replicas=5"), request.contextParameters.toArguments())
    assertTrue("replicas: 5" in output.stdout, output.stdout + output.stderr)
  }

  @Test
  fun `a dependency update packs a file dependency into charts and writes Chart lock before the start goes on`() {
    val context = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).add(CommonDataKeys.VIRTUAL_FILE, file("app/Chart.yaml")).build()
    val event = AnActionEvent(context, Presentation(), "test", null)
    ActionManager.getInstance().getAction("Kubernetes.Helm.UpdateDependencies").run { update(event); actionPerformed(event) }
    // The checks wait for awaitStartupWork. demo is packed as demo-0.1.0.tgz, built from the name
    // and version in its Chart.yaml, and Chart.lock is written beside app's Chart.yaml.
    awaitStartupWork()
    assertTrue(Files.exists(dir.resolve("app/charts/demo-0.1.0.tgz")) && Files.exists(dir.resolve("app/Chart.lock")))
  }

  @Test
  fun `template rendering is offered only for templates helm renders on their own`() {
    val context = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).add(CommonDataKeys.VIRTUAL_FILE, file("demo/templates/_helpers.tpl")).build()
    val event = AnActionEvent(context, Presentation(), "test", null)
    HelmViewTemplateRenderAction().update(event)
    // _helpers.tpl is a helper file that helm does not render by itself, so update must hide the
    // action; only isVisible is checked.
    assertFalse(event.presentation.isVisible)
  }
}

/**
 * Checks that the ChartsModificationListener declared for BulkFileListenerBackgroundable bumps its
 * tracker only for files inside a chart folder.
 */
class ChartsModificationListenerTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `a changed values file of a chart bumps the charts tracker, a file outside charts does not`() {
    files(dir, "demo/Chart.yaml" to "apiVersion: v2\nname: demo\nversion: 0.1.0\n", "demo/values.yaml" to "a: 1\n", "notes.txt" to "x")
    val project = HostProject(dir)
    try {
      // written through the VFS: the host publishes the change to the listener plugin.xml subscribes
      for (path in listOf("notes.txt", "demo/values.yaml")) {
        // notes.txt lies outside any chart folder and demo/values.yaml inside one; both get the
        // same new content.
        LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(path))!!.setBinaryContent("b: 2\n".toByteArray())
      }
      // single() fails unless exactly one listener is declared for that listener class.
      val listener = project.messageBus.declaredListeners(BulkFileListenerBackgroundable::class.java.name).single() as ChartsModificationListener
      val deadline = System.currentTimeMillis() + 10_000
      // The change reaches the listener asynchronously, so the count is polled every 20 ms for up
      // to 10 seconds.
      while (listener.modificationTracker.modificationCount == 0L && System.currentTimeMillis() < deadline) Thread.sleep(20)
      // Exactly 1 means the values change bumped the tracker once and notes.txt added nothing.
      assertEquals(1L, listener.modificationTracker.modificationCount)
    }
    finally {
      project.dispose()
    }
  }

  @Test
  fun `a values file created in a chart bumps the charts tracker`() {
    files(dir, "demo/Chart.yaml" to "apiVersion: v2\nname: demo\nversion: 0.1.0\n")
    val project = HostProject(dir)
    try {
      // Creating a file, not only changing one, must count; demo has no values file before this.
      LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("demo"))!!.createChildData(this, "values-prod.yaml")
      val listener = project.messageBus.declaredListeners(BulkFileListenerBackgroundable::class.java.name).single() as ChartsModificationListener
      val deadline = System.currentTimeMillis() + 10_000
      while (listener.modificationTracker.modificationCount == 0L && System.currentTimeMillis() < deadline) Thread.sleep(20)
      assertEquals(1L, listener.modificationTracker.modificationCount)
    }
    finally {
      project.dispose()
    }
  }
}

/**
 * Checks that schema providers are made only for a values.schema.json in a folder with a
 * Chart.yaml, and apply only to that folder's values files.
 */
class HelmJsonSchemaServiceTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `a values schema applies to the values files of its chart only`() {
    files(dir, "demo/Chart.yaml" to "apiVersion: v2\nname: demo\nversion: 0.1.0\n", "demo/values.yaml" to "a: 1\n",
          "demo/values.schema.json" to "{}", "other/values.schema.json" to "{}", "other/values.yaml" to "b: 2\n")
    val project = HostProject(dir)
    val providers = HelmJsonSchemaService(project).getJsonSchemaFileProviders()
    val file = { path: String -> LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(path))!! }
    // other has a values.schema.json but no Chart.yaml, so only demo's schema yields a provider.
    assertEquals(listOf(file("demo/values.schema.json")), providers.map { it.schemaFile })
    assertTrue(providers.single().isAvailable(file("demo/values.yaml")))
    assertFalse(providers.single().isAvailable(file("other/values.yaml")))
  }
}
