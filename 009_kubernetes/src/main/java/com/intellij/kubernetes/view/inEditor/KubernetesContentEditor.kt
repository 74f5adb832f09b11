/*
 * Opens a services panel, such as a logs view, as an editor tab rather than as text. The virtual
 * file carries the panel, the selected object, its presentation, the API model and an optional
 * logs manager. When the platform opens such a file, the provider accepts it by its type and
 * creates an editor whose component is the file's own panel.
 */
package com.intellij.kubernetes.view.inEditor

import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.logs.KubernetesContextLogsManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import javax.swing.JComponent

/** An editor tab showing a services panel (such as logs) instead of text. */
class KubernetesServicesContentLightVirtualFile(
  val contentPane: JComponent,
  val selectedComponent: Any,
  val presentation: PresentationData,
  val id: String,
  val project: KubernetesApiModelInterface,
  manager: KubernetesContextLogsManager?,
) : LightVirtualFile(id, "") {
  /**
   * The constructor's manager as given; null when the tab has no logs manager.
   */
  val logManager: KubernetesContextLogsManager? = manager
}

/** The editor of a [KubernetesServicesContentLightVirtualFile]: its panel. */
class KubernetesContentEditor(private val file: KubernetesServicesContentLightVirtualFile) : UserDataHolderBase(), FileEditor {
  /**
   * Returns the panel held by the file itself, not a new one, so what the tab shows is whatever
   * the file's creator put in it.
   */
  override fun getComponent(): JComponent = file.contentPane

  override fun getFile(): KubernetesServicesContentLightVirtualFile = file
}

/** Opens a [KubernetesServicesContentLightVirtualFile] in a [KubernetesContentEditor]. */
class KubernetesContentEditorProvider : FileEditorProvider {
  /**
   * Accepts by type only, so every other file is left to other providers.
   */
  override fun accept(project: Project, file: VirtualFile): Boolean = file is KubernetesServicesContentLightVirtualFile

  /**
   * The cast relies on the platform calling this only for a file that accept approved.
   */
  override fun createEditor(project: Project, file: VirtualFile): FileEditor = KubernetesContentEditor(file as KubernetesServicesContentLightVirtualFile)
}
