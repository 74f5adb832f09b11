/*
 * Modal dialog for adding or editing a recent kubectl debug template made of image, optional
 * parameters and executable. Null parameters means add mode with empty fields and the add title. A
 * given template switches to the edit title and pre-fills the fields. Validation requires a
 * non-blank image and runs again as the image text changes. getEnteredDebugParameters builds a new
 * template from the trimmed field values.
 */
package com.intellij.kubernetes.debug.recents

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent
import javax.swing.event.DocumentEvent

class KubectlEditRecentDebugDialog(
  project: Project,
  private val parameters: KubectlDebugRecentParametersTemplate?
) : DialogWrapper(project) {

  private lateinit var imageField: JBTextField
  private lateinit var optionalParametersField: JBTextField
  private lateinit var executableField: JBTextField

  init {
    title = if (parameters == null) {
      KubernetesBundle.message("kubectl.debug.settings.recents.table.add.row.dialog.title")
    }
    else {
      KubernetesBundle.message("kubectl.debug.settings.recents.table.edit.row.dialog.title")
    }

    // DialogWrapper.init() builds the UI through createCenterPanel, which assigns the lateinit
    // fields. Reading them before this call throws UninitializedPropertyAccessException.
    init()
  }

  override fun createCenterPanel(): JComponent {
    val panel = panel {
      row(KubernetesBundle.message("KubectlDebugDialog.dialog.image.label")) {
        imageField = textField()
          .align(AlignX.FILL)
          .component
      }
      row(KubernetesBundle.message("KubectlDebugDialog.dialog.optional.parameters.label")) {
        optionalParametersField = textField()
          .align(AlignX.FILL)
          .component
      }
      row(KubernetesBundle.message("KubectlDebugDialog.dialog.executable.label")) {
        executableField = textField()
          .align(AlignX.FILL)
          .component
      }
    }

    // Pre-filling has to follow the panel DSL block, because the fields are assigned inside its
    // row lambdas.
    if (parameters != null) {
      imageField.text = parameters.image
      optionalParametersField.text = parameters.optionalParameters
      executableField.text = parameters.executable
    }

    // Only the image field is validated, so only its edits restart validation.
    imageField.initValidationOnTextChanged()


    return panel
  }

  private fun JBTextField.initValidationOnTextChanged() {
    document.addDocumentListener(object : DocumentAdapter() {
      override fun textChanged(e: DocumentEvent) {
        // The qualified this is needed because inside the object expression plain this is the
        // DocumentAdapter, not the dialog.
        this@KubectlEditRecentDebugDialog.initValidation()
      }
    })
  }

  override fun doValidate(): ValidationInfo? {
    // Blank also rejects whitespace-only input such as "  ", which would be empty after the
    // trimming in getEnteredDebugParameters.
    if (imageField.text.isNullOrBlank()) {
      return ValidationInfo(KubernetesBundle.message("kubectl.debug.settings.recents.add.edit.dialog.image.cannot.be.empty.message"), imageField)
    }

    return super.doValidate()
  }

  internal fun getEnteredDebugParameters(): KubectlDebugRecentParametersTemplate {
    // Surrounding spaces are dropped, so " busybox " is stored as "busybox". Optional parameters
    // and executable may end up empty.
    val image = imageField.text.trim()
    val optionalParameters = optionalParametersField.text.trim()
    val executable = executableField.text.trim()
    return KubectlDebugRecentParametersTemplate(image, optionalParameters, executable)
  }
}
