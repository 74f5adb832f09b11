/*
 * Provides the settings panel where the user picks, tests and installs the kubectl and Helm
 * executables. Each tool has a text field with a file browser, read through a nullable path
 * property in which blank text means "use the default path". isModified, apply and reset compare
 * or copy those properties against KubernetesApiGlobalSettings. Each tool also gets a testing row,
 * built from an installer lambda and a version-probe lambda. The probes run against
 * actualKubectlPath or actualHelmPath, so an empty field tests the default location.
 */
package com.intellij.kubernetes.settings.subpanels

import com.intellij.kubernetes.api.KubectlExecutor
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.defaultHelmPath
import com.intellij.kubernetes.api.settings.defaultKubectlPath
import com.intellij.kubernetes.helm.HelmExecutionManager
import com.intellij.kubernetes.helm.install.installHelm
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.install.kubectl.installKubectl
import com.intellij.kubernetes.view.ui.setEmptyText
import com.intellij.kubernetes.wsl.WslOrNativePath
import com.intellij.openapi.Disposable
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.text.SemVer
import java.awt.BorderLayout

internal class KubernetesToolLocationsPanel(private val project: Project, parentDisposable: Disposable) : KubernetesSettingsPanel(BorderLayout()) {

  private val kubectlPathSelector: TextFieldWithBrowseButton
  private val helmPathSelector: TextFieldWithBrowseButton

  init {
    kubectlPathSelector = TextFieldWithBrowseButton(null, parentDisposable)
      .apply {
        // The placeholder shows the default path, which is the same path actualKubectlPath falls
        // back to when the field is blank.
        setEmptyText(defaultKubectlPath)
        addBrowseFolderListener(
          project,
          FileChooserDescriptorFactory
            .createSingleFileNoJarsDescriptor()
            .withTitle(
              KubernetesBundle.message("KubernetesToolLocationsPanel.selectKubectlExecutable.title")
            )
        )
      }

    helmPathSelector = TextFieldWithBrowseButton(null, parentDisposable)
      .apply {
        setEmptyText(defaultHelmPath)
        addBrowseFolderListener(
          project,
          FileChooserDescriptorFactory
            .createSingleFileNoJarsDescriptor()
            .withTitle(
              KubernetesBundle.message("KubernetesToolLocationsPanel.selectHelmExecutable.title")
            )
        )
      }

    val contentPanel = panel {
      row(KubernetesBundle.message("KubernetesToolLocationsPanel.kubectlPathLabel.text")) {
        cell(kubectlPathSelector)
          .resizableColumn()
          .align(AlignX.FILL)
      }
      // This unlabelled row places the kubectl install/test controls directly under the path
      // field.
      row("") {
        kubectlTestingUiSetProvider(parentDisposable)
          .installInto(this)
      }
      row(KubernetesBundle.message("KubernetesToolLocationsPanel.helmPathLabel.text")) {
        cell(helmPathSelector)
          .resizableColumn()
          .align(AlignX.FILL)
      }
      row("") {
        helmTestingUiSetProvider(parentDisposable)
          .installInto(this)
      }
    }
    add(contentPanel, BorderLayout.CENTER)
  }


  private fun kubectlTestingUiSetProvider(parentDisposable: Disposable): KubernetesTestingToolUiSetProvider =
    KubernetesTestingToolUiSetProvider(
      parentDisposable,
      KubernetesTool.Kubectl,
      { resultHandler ->
        installKubectl(project, EmptyProgressIndicator()) { isSuccessfulInstall ->
          resultHandler.invoke(isSuccessfulInstall)
          // Only on success is the default path written into the field. If the stored setting
          // differs, isModified then reports a change until apply runs.
          if (isSuccessfulInstall) {
            kubectlPath = defaultKubectlPath
          }
        }
      },
      {
        // Each output line is trimmed and cut after "gitVersion:", and lines without that marker
        // become "". The first non-blank remainder wins, so "gitVersion: v1.2" yields " v1.2". If
        // no line has the marker, the whole response is embedded in the unrecognized-version
        // message.
        val response = KubectlExecutor.getInstanceAsync(project)
          .getVersion(actualKubectlPath)
        response
          .lineSequence()
          .map(String::trim)
          .map { it.substringAfter("gitVersion:", "") }
          .find(String::isNotBlank)
          ?: KubernetesBundle.message("KubernetesToolLocationsPanel.kubectl.version.unrecognized.message", response)
      }
    )

  /**
   * Unlike the kubectl probe, which returns a message for unrecognized output, this probe throws
   * when no Helm version is obtained.
   */
  private fun helmTestingUiSetProvider(parentDisposable: Disposable): KubernetesTestingToolUiSetProvider =
    KubernetesTestingToolUiSetProvider(
      parentDisposable,
      KubernetesTool.Helm,
      { resultHandler ->
        installHelm(project, EmptyProgressIndicator()) { isSuccessfulInstall ->
          resultHandler.invoke(isSuccessfulInstall)
          if (isSuccessfulInstall) {
            helmPath = defaultHelmPath
          }
        }
      },
      { getHelmVersion()?.toString() ?: throw RuntimeException(KubernetesBundle.message("KubernetesToolLocationsPanel.helm.not.found.text")) }
    )

  /**
   * Runs helm version at the resolved path with a fresh, non-cancelled indicator. A null result is
   * turned into an exception by the Helm probe.
   */
  private fun getHelmVersion(): SemVer? =
    HelmExecutionManager.getInstance(project).executeHelmVersion(actualHelmPath, EmptyProgressIndicator())

  /**
   * A blank field reads as null, so it counts as unmodified only when the stored path string is
   * also null.
   */
  override fun isModified(): Boolean {
    val settings = KubernetesApiGlobalSettings.getInstance()
    return settings.kubectlPathString != kubectlPath
           || settings.helmPathString != helmPath
  }

  /**
   * Blank fields are stored as null rather than as empty strings.
   */
  override fun apply() {
    val settings = KubernetesApiGlobalSettings.getInstance()
    settings.kubectlPathString = kubectlPath
    settings.helmPathString = helmPath
  }

  override fun reset() {
    val settings = KubernetesApiGlobalSettings.getInstance()
    kubectlPath = settings.kubectlPathString
    helmPath = settings.helmPathString
  }


  /**
   * Text that is empty or only whitespace maps to null.
   */
  private var kubectlPath: String?
    get() = kubectlPathSelector.text.takeIf(String::isNotBlank)
    set(value) {kubectlPathSelector.text = value}

  /**
   * Resolved again on every read, so a probe always uses the field's current text or the default
   * when it is blank.
   */
  private val actualKubectlPath: WslOrNativePath
    get() = WslOrNativePath.create(kubectlPath ?: defaultKubectlPath)

  private var helmPath: String?
    get() = helmPathSelector.text.takeIf(String::isNotBlank)
    set(value) {helmPathSelector.text = value}

  private val actualHelmPath: WslOrNativePath
    get() = WslOrNativePath.create(helmPath ?: defaultHelmPath)

}
