package com.intellij.kubernetes.settings.subpanels

import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.kubernetes.api.settings.KubernetesApiSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.GridBag
import java.awt.Container
import javax.swing.JComponent
import kotlin.reflect.KMutableProperty1

/**
 * A string setting kept globally or per project: [component] edits it, and the [label] checkbox
 * says whether the value is the global one. Unchecked, the project's value is edited; while it is
 * empty the field shows [emptyLabel] of the global value. Checking the box drops the project's
 * value once [confirmReset] is accepted.
 */
class KubernetesStringSetting<C : JComponent>(
  val component: C,
  label: String,
  private val read: (C) -> String?,
  private val write: (C, String) -> Unit,
  private val valueOf: KMutableProperty1<KubernetesApiSettings, String?>,
  private val project: Project,
  private val confirmReset: () -> String,
  private val resetDialogTitle: () -> String,
  private val applyChanged: (C, String) -> Unit,
  private val placeholder: () -> String,
  private val emptyLabel: (String) -> String,
  private val labelEmpty: () -> String,
) {
  private val globalCheckbox = JBCheckBox(label)
  private val fieldLabel = JBLabel(labelEmpty())

  init {
    globalCheckbox.addActionListener { updatePlaceholder() }
  }

  private val globalSettings: KubernetesApiSettings get() = KubernetesApiGlobalSettings.getInstance()
  private val projectSettings: KubernetesApiSettings get() = KubernetesApiProjectSettings.getInstance(project)

  /** The label and field on one line, the checkbox below the field. */
  fun addTo(container: Container, gridBag: GridBag) {
    fieldLabel.labelFor = component
    container.add(fieldLabel, component, gridBag)
    container.addToFieldColumnDefaultVGap(globalCheckbox, gridBag)
  }

  private val storedValue: String?
    get() = if (globalCheckbox.isSelected) valueOf.get(globalSettings) else valueOf.get(projectSettings)

  fun isModified(): Boolean =
    globalCheckbox.isSelected != (valueOf.get(projectSettings) == null) || read(component) != storedValue

  fun apply() {
    val value = read(component)
    if (!globalCheckbox.isSelected) {
      valueOf.set(projectSettings, value)
      return
    }
    if (valueOf.get(projectSettings) != null &&
        Messages.showOkCancelDialog(project, confirmReset(), resetDialogTitle(), "OK", "Cancel", Messages.getQuestionIcon()) != Messages.OK) {
      return
    }
    valueOf.set(projectSettings, null)
    valueOf.set(globalSettings, value)
  }

  fun reset() {
    globalCheckbox.isSelected = valueOf.get(projectSettings) == null
    write(component, storedValue ?: "")
    updatePlaceholder()
  }

  private fun updatePlaceholder() {
    val globalValue = valueOf.get(globalSettings)
    applyChanged(component, if (globalCheckbox.isSelected) placeholder() else emptyLabel(globalValue ?: placeholder()))
  }
}
