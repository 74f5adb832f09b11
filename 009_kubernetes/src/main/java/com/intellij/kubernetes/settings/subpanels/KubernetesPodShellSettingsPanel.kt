/*
 * Builds a settings panel holding one shell-command field with stored history, bound to the
 * project's KubernetesApiSettings.shellCommand through a single KubernetesStringSetting.
 * isModified, apply and reset all delegate to that setting, and apply also saves the typed text to
 * the field's history.
 */
package com.intellij.kubernetes.settings.subpanels

import com.intellij.kubernetes.api.settings.KubernetesApiSettings
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import com.intellij.openapi.project.Project
import com.intellij.ui.TextFieldWithStoredHistory
import com.intellij.ui.components.JBTextField
import com.intellij.util.text.nullize
import javax.swing.JTextField
import javax.swing.plaf.basic.BasicComboBoxEditor

class KubernetesPodShellSettingsPanel(project: Project) : KubernetesGridBagSettingsPanel() {

  /**
   * Blank or all-space text reads as null. Writing a value both sets the text and adds it to the
   * history, and "/bin/sh" is shown as the placeholder.
   */
  private val shellCommand = KubernetesStringSetting(
    component = TextFieldWithStoredHistory(
      "${KubernetesPodShellSettingsPanel::class.java.canonicalName}.shellCommand"
    ),
    label = message("KubernetesPodShellSettingsPanel.setShellCommandGlobalCheckbox.text"),
    read = { component -> component.text.nullize(nullizeSpaces = true) },
    write = TextFieldWithStoredHistory::setTextAndAddToHistory,
    valueOf = KubernetesApiSettings::shellCommand,
    project = project,
    confirmReset = { message("KubernetesPodShellSettingsPanel.resetProjectShellCommand.message") },
    resetDialogTitle = { message("KubernetesPodShellSettingsPanel.resetProjectShellCommand.title") },
    applyChanged = { component, placeholder -> (component.textEditor as JBTextField).emptyText.text = placeholder },
    placeholder = { "/bin/sh" },
    emptyLabel = { globalText -> message("KubernetesPodShellSettingsPanel.projectShellCommand.emptyText", globalText) },
    labelEmpty = { message("KubernetesPodShellSettingsPanel.shellCommandLabel.text") }
  )

  init {
    // The editor builds a borderless JBTextField, which is the type the applyChanged lambda casts
    // textEditor to when it sets the placeholder as empty text.
    shellCommand.component.editor = object : BasicComboBoxEditor() {
      override fun createEditorComponent(): JTextField = JBTextField().also { component -> component.border = null }
    }
    shellCommand.component.historySize = -1
    val gridbag = createGridBag()
    shellCommand.addTo(this, gridbag)
  }

  override fun isModified(): Boolean {
    return shellCommand.isModified()
  }

  override fun apply() {
    shellCommand.apply()
    // The applied text is recorded in the history so it can be picked again later.
    shellCommand.component.addCurrentTextToHistory()
  }

  override fun reset() {
    // The field is reset before the setting, so the setting's write, which sets the text and adds
    // it to history, runs last.
    shellCommand.component.reset()
    shellCommand.reset()
  }

}
