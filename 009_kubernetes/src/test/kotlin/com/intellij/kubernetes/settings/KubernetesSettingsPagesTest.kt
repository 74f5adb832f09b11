/*
 * Tests the cluster, general, logs and schemas settings pages through their Swing components. Each
 * test creates a page's component, finds a control by walking the component tree, changes it, and
 * checks isModified, apply and reset against the settings objects. Global settings changed
 * directly are put back before disposeUIResources, so later tests start from defaults.
 */
package com.intellij.kubernetes.settings

import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.KubernetesApiSettings.ContextCustomProxyParameter
import com.intellij.kubernetes.api.settings.KubernetesLogsGlobalSettings
import com.intellij.kubernetes.api.settings.kubernetesLogsHighlightingPatterns
import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.kubernetes.config.SpecSource
import com.intellij.kubernetes.view.settings.KubernetesLogsSettings
import com.intellij.openapi.options.ConfigurationException
import com.intellij.ui.table.TableView
import com.intellij.kubernetes.projectWith
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.components.JBCheckBox
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Container
import java.nio.file.Path

class KubernetesSettingsPagesTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Returns the first component of type T in this subtree that passes the test; first throws
   * NoSuchElementException when none does.
   */
  private inline fun <reified T : Component> Component.find(crossinline test: (T) -> Boolean): T =
    all().filterIsInstance<T>().first(test)

  /**
   * Lazily yields this component and then each child's subtree in child order, a depth-first
   * pre-order walk.
   */
  private fun Component.all(): Sequence<Component> =
    sequenceOf(this) + ((this as? Container)?.components?.asSequence()?.flatMap { it.all() } ?: emptySequence())

  @Test
  fun `cluster page applies and resets the kubeconfig watching`() {
    val project = projectWith(dir, emptyMap())
    val page: Configurable = KubernetesClusterConfigurable(project)
    val watch = page.createComponent().find<JBCheckBox> { it.text.contains("kubeconfig", ignoreCase = true) }
    val settings = KubernetesApiGlobalSettings.getInstance()
    // Selected by default, and the page is unmodified right after creation.
    assertTrue(watch.isSelected)
    assertFalse(page.isModified)

    watch.isSelected = false
    assertTrue(page.isModified)
    page.apply()
    assertFalse(settings.watchKubeConfig)

    // Changing the setting directly and then calling reset pulls the value back into the checkbox.
    settings.watchKubeConfig = true
    page.reset()
    assertTrue(watch.isSelected)
    assertFalse(page.isModified)
    page.disposeUIResources()
  }

  @Test
  fun `cluster page edits the proxy parameters on a copy until apply`() {
    val settings = KubernetesApiGlobalSettings.getInstance()
    // Set before the page exists so reset loads one row into the table.
    settings.contextProxyCustomParameters = setOf(ContextCustomProxyParameter("ctx", "--a"))
    val page: Configurable = KubernetesClusterConfigurable(projectWith(dir, emptyMap()))
    val component = page.createComponent()
    page.reset()
    // Edits column 1 of the row holding "--a"; the change stays in the page's copy, so the
    // settings still hold "--a" until apply.
    component.find<TableView<*>> { it.model.rowCount == 1 && it.model.getValueAt(0, 1) == "--a" }.model.setValueAt("--b", 0, 1)
    assertTrue(page.isModified)
    assertEquals(setOf(ContextCustomProxyParameter("ctx", "--a")), settings.contextProxyCustomParameters)
    page.apply()
    assertEquals(setOf(ContextCustomProxyParameter("ctx", "--b")), settings.contextProxyCustomParameters)
    // Cleared so other tests start from an empty set.
    settings.contextProxyCustomParameters = emptySet()
    page.disposeUIResources()
  }

  @Test
  fun `general page applies and resets the kubectl path`() {
    val page: Configurable = KubernetesConfigurable(projectWith(dir, emptyMap()))
    // The first path field on the page is taken as the kubectl path.
    val kubectl = page.createComponent().find<TextFieldWithBrowseButton> { true }
    val settings = KubernetesApiGlobalSettings.getInstance()
    assertFalse(page.isModified)

    kubectl.text = "/opt/k8s/kubectl"
    assertTrue(page.isModified)
    page.apply()
    assertEquals("/opt/k8s/kubectl", settings.kubectlPathString)

    settings.kubectlPathString = null
    page.reset()
    // A null path shows as empty text.
    assertEquals("", kubectl.text)
    assertFalse(page.isModified)
    page.disposeUIResources()
  }

  @Test
  fun `general page tests the helm of its field and shows the version`() {
    val page: Configurable = KubernetesConfigurable(projectWith(dir, emptyMap()))
    val component = page.createComponent()
    // Uses helm from PATH when any PATH entry holds an executable helm, otherwise the one under
    // go/bin in the home directory; the test needs one of them present.
    val onPath = System.getenv("PATH").orEmpty().split(java.io.File.pathSeparator).any { java.nio.file.Files.isExecutable(Path.of(it, "helm")) }
    component.all().filterIsInstance<TextFieldWithBrowseButton>().last().text =
      if (onPath) "helm" else Path.of(System.getProperty("user.home"), "go/bin/helm").toString()
    // The last path field is the helm path and the last button labelled Test runs the check.
    component.all().filterIsInstance<javax.swing.JButton>().last { it.text == "Test" }.doClick()
    val texts = component.all().filterIsInstance<javax.swing.JEditorPane>().map { it.text }.toList()
    // Passes when any editor pane shows a version of the form 3.x.y.
    assertTrue(texts.any { Regex("""\b3\.\d+\.\d+\b""").containsMatchIn(it) }, texts.toString())
    page.disposeUIResources()
  }

  @Test
  fun `general page shows why the helm test failed and still offers the install`() {
    val page: Configurable = KubernetesConfigurable(projectWith(dir, emptyMap()))
    val component = page.createComponent()
    // A path in the temp folder where no file exists.
    component.all().filterIsInstance<TextFieldWithBrowseButton>().last().text = dir.resolve("no-helm").toString()
    component.all().filterIsInstance<javax.swing.JButton>().last { it.text == "Test" }.doClick()
    val texts = component.all().filterIsInstance<javax.swing.JEditorPane>().map { it.text }.toList()
    // The failure reason and the Install link appear together in one pane.
    assertTrue(texts.any { "helm not found or not runnable" in it && "Install</a>" in it }, texts.toString())
    page.disposeUIResources()
  }

  @Test
  fun `logs page applies and resets a value and rejects a bad pattern`() {
    val page: Configurable = KubernetesLogsConfigurable(projectWith(dir, emptyMap()))
    val component = page.createComponent()
    val dropAnsi = component.find<JBCheckBox> { it.text.contains("ANSI") }
    val settings = KubernetesLogsSettings.getInstance()
    assertTrue(dropAnsi.isSelected)
    dropAnsi.isSelected = false
    assertTrue(page.isModified)
    page.apply()
    assertFalse(settings.dropAnsi)
    settings.dropAnsi = true
    page.reset()
    assertTrue(dropAnsi.isSelected)
    assertFalse(page.isModified)

    val patterns = component.find<TableView<*>> { true }.model
    // "[a-" is an invalid regular expression; apply rejects it, names row 1 for table row 0, and
    // leaves the stored highlighters at their defaults.
    patterns.setValueAt("[a-", 0, 1)
    assertTrue(page.isModified)
    val error = assertThrows(ConfigurationException::class.java) { page.apply() }
    assertTrue(error.message!!.contains("row 1"), error.message)
    assertEquals(kubernetesLogsHighlightingPatterns, KubernetesLogsGlobalSettings.getInstance().logsHighlighters)
    page.disposeUIResources()
  }

  @Test
  fun `schemas page stores the spec sources with a path and resets the table`() {
    val project = projectWith(dir, emptyMap())
    val page: Configurable = KubernetesSchemasConfigurable(project)
    val sources = page.createComponent().find<TableView<*>> { true }.model
    val settings = KubernetesProjectSettings.getInstance(project)
    // Added before reset so the table shows one row.
    settings.addSpecSource("crds.yaml")
    page.reset()
    assertEquals(1, sources.rowCount)

    sources.setValueAt("other.yaml", 0, 1)
    assertTrue(page.isModified)
    page.apply()
    // The edited path is stored as a single SpecSource.
    assertEquals(listOf(SpecSource("other.yaml")), settings.state.specSources)
    // Clearing the sources and resetting empties the table and leaves the page unmodified.
    settings.state.specSources = mutableListOf()
    page.reset()
    assertEquals(0, sources.rowCount)
    assertFalse(page.isModified)
    page.disposeUIResources()
  }
}
