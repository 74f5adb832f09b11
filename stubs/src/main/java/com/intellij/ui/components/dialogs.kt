// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.components

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import javax.swing.Action
import javax.swing.JComponent

/** A dialog showing [panel] with the buttons [createActions] gives; the caller shows it. */
fun dialog(
  title: String,
  panel: JComponent,
  resizable: Boolean = false,
  project: Project? = null,
  modality: DialogWrapper.IdeModalityType = DialogWrapper.IdeModalityType.IDE,
  createActions: () -> List<Action> = { emptyList() },
): DialogWrapper = object : DialogWrapper(project, null, true, modality, true, false) {
  init {
    setTitle(title)
    isResizable = resizable
    init()
  }

  override fun createCenterPanel(): JComponent = panel

  override fun createActions(): Array<Action> = createActions.invoke().toTypedArray()
}
