/*
 * Tests how kubeconfig files listed in project settings are read and watched, how an entry that is
 * not a file is reported without stopping the others, and how pasted kubeconfig text is saved to
 * files and grouped by file in the contexts tree. Each test makes a project on the temp folder,
 * writes configs built by `kubeconfig`, and reads contexts back through the provider or the config
 * file manager.
 */
package com.intellij.kubernetes.model

import com.intellij.ide.host.HostProject
import com.intellij.ide.host.awaitStartupWork
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.config.checkConfiguration
import com.intellij.kubernetes.api.config.contexts
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.kubernetes.api.settings.KubernetesConfigFileManager
import com.intellij.kubernetes.view.ui.actions.contexts.ContextsTree
import com.intellij.kubernetes.view.ui.actions.contexts.groupContextsByFile
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class KubeConfigWatcherTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Each name c becomes one context with cluster c-cluster and user admin; no clusters or users
   * sections are written, so kubeconfig("dev") holds just the single context dev.
   */
  private fun kubeconfig(vararg contexts: String) = buildString {
    appendLine("apiVersion: v1\nkind: Config\ncontexts:")
    for (c in contexts) appendLine("- name: $c\n  context:\n    cluster: $c-cluster\n    user: admin")
  }

  @Test
  fun `a kubeconfig of the settings is watched and its new contexts are read when it changes`() {
    val config = dir.resolve("kube/team.yaml")
    Files.createDirectories(config.parent)
    Files.writeString(config, kubeconfig("dev"))
    val project = HostProject(dir)
    // The path is added to settings before the refresh, so the refresh reads it.
    KubernetesApiProjectSettings.getInstance(project).state.configPaths += config.toString()
    val provider = KubernetesApiProvider.getInstance(project)
    runBlocking { provider.refreshConfiguration() }
    // Filters to this file's URL so contexts from any other configured kubeconfig are not counted.
    fun names() = provider.getConfiguredContexts().filter { it.kubeConfigUrl == config.toUri().toString() }.map { it.name }
    assertEquals(listOf("dev"), names())

    val watcher = KubeConfigWatcher.getInstance(project)
    // The watcher keeps absolute, normalized paths, so the lookup normalizes the same way.
    assertTrue(config.toAbsolutePath().normalize() in watcher.watchedFiles)
    // a watch waiting for news keeps no start waiting
    val started = System.currentTimeMillis()
    // Bounded at 10 seconds, which the active file watch must not hold up.
    awaitStartupWork()
    assertTrue(System.currentTimeMillis() - started < 10_000)
    Files.writeString(config, kubeconfig("dev", "prod"))
    // Reloading happens asynchronously after the write, so this polls every 50 ms for up to 20
    // seconds; on timeout the assertion below reports the last names seen.
    val deadline = System.currentTimeMillis() + 20_000
    while (names() != listOf("dev", "prod") && System.currentTimeMillis() < deadline) Thread.sleep(50)
    assertEquals(listOf("dev", "prod"), names())
    watcher.dispose()
  }

  @Test
  fun `a kubeconfig entry of the settings that is no file URL is reported and the other files are still read`() {
    val config = dir.resolve("team.yaml")
    Files.writeString(config, kubeconfig("dev"))
    val project = HostProject(dir)
    // The non-file entry comes first and the real file second, showing the failure does not stop
    // later entries from being read.
    KubernetesApiProjectSettings.getInstance(project).state.configPaths += listOf("https://example.com/kubeconfig", config.toString())
    val provider = KubernetesApiProvider.getInstance(project)
    val state = runBlocking { provider.initIfNecessary() }
    assertEquals(listOf("dev"), provider.getConfiguredContexts().filter { it.kubeConfigUrl == config.toUri().toString() }.map { it.name })
    // The error text starts with the bad entry followed by a colon and space; the whole error is
    // the failure message.
    assertTrue(state.error.orEmpty().startsWith("https://example.com/kubeconfig: "), state.error)
  }

  @Test
  fun `pasted kubeconfigs are saved as files and their contexts grouped by file`() {
    val project = HostProject(dir)
    // Redirects saved files into the temp folder.
    val manager = KubernetesConfigFileManager.getInstance(project).apply { directory = dir.resolve("pasted") }
    val first = manager.saveConfigFile(kubeconfig("dev", "stage"))!!
    val second = manager.saveConfigFile(kubeconfig("prod"))!!
    val contexts = first.checkConfiguration().contexts + second.checkConfiguration().contexts

    val groups = groupContextsByFile(contexts)
    // One group per file in save order, labelled with the file's presentable URL and holding its
    // context names in file order.
    assertEquals(listOf(first.presentableUrl, second.presentableUrl), groups.map { it.text })
    assertEquals(listOf(listOf("dev", "stage"), listOf("prod")), groups.map { g -> g.children.map { it.text } })
    // Each saved file is also added to the project's config paths, one per save.
    assertEquals(2, KubernetesApiProjectSettings.getInstance(project).state.configPaths.size)

    val tree = ContextsTree(contexts)
    // The root is shown and has one child per file.
    assertTrue(tree.tree.isRootVisible)
    assertEquals(2, tree.tree.model.getChildCount(tree.tree.model.root))
  }

  @Test
  fun `a pasted text that is no kubeconfig is refused`() {
    // saveConfigFile accepts any text; it is checkConfiguration that rejects content that is no
    // kubeconfig, with an IOException.
    val file = KubernetesConfigFileManager.getInstance(HostProject(dir)).apply { directory = dir }.saveConfigFile("just: text\n")!!
    assertThrows(java.io.IOException::class.java) { file.checkConfiguration() }
  }
}
