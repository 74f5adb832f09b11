/*
 * Offers a dialog that creates a Kubernetes YAML file from a built-in template in the directory an
 * IDE view points to. update shows the action only when there is a project and the view has at
 * least one directory. actionPerformed asks for a kind and a name, fills in the template and
 * writes NAME.yaml inside a write action, then selects the new file in the view. The dialog's
 * validation refuses an empty name or a file name that already exists in that directory.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import java.awt.GridLayout
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

/**
 * "Kubernetes.CreateResource": creates NAME.yaml from the template of a resource kind in the
 * directory of the IDE view it is given, the resource named NAME too, and selects it in that view.
 */
class KubernetesCreateResourceAction : AnAction() {
  /**
   * update runs on a background thread and only reads the event's data.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = e.project != null && e.getData(LangDataKeys.IDE_VIEW)?.directories?.isNotEmpty() == true
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val view = e.getData(LangDataKeys.IDE_VIEW) ?: return
    // With several directories the view may ask the user to pick one; if none is chosen, the
    // action ends here.
    val directory = view.orChooseDirectory?.virtualFile ?: return
    val dialog = CreateResourceDialog(project, directory)
    if (!dialog.showAndGet()) return
    // getValue always finds the kind, because the combo is filled from the same keys. trimIndent
    // strips the raw string's indentation, every NAME becomes the typed name, and a final newline
    // is added; for example, kind ConfigMap with name cfg gives a ConfigMap whose metadata name is
    // cfg.
    val text = RESOURCE_TEMPLATES.getValue(dialog.kind).trimIndent().replace("NAME", dialog.name) + "\n"
    // Creating and writing the file changes the virtual file system, which requires a write
    // action; the requestor passed in is the action itself.
    val file = ApplicationManager.getApplication().runWriteAction<VirtualFile> {
      directory.createChildData(this, "${dialog.name}.yaml").also { it.setBinaryContent(text.toByteArray()) }
    }
    // If no PSI file is found for the new file, nothing is selected.
    PsiManager.getInstance(project).findFile(file)?.let(view::selectElement)
  }

  private class CreateResourceDialog(project: Project, private val directory: VirtualFile) : DialogWrapper(project) {
    private val kinds = JComboBox(RESOURCE_TEMPLATES.keys.toTypedArray())
    /**
     * The name starts as the first kind in lowercase, deployment, to match the combo's first item.
     */
    private val nameField = JTextField(RESOURCE_TEMPLATES.keys.first().lowercase())

    val kind: String get() = kinds.selectedItem as String
    val name: String get() = nameField.text.trim()

    init {
      title = KubernetesBundle.message("KubernetesCreateResourceAction.dialog.title")
      // Picking another kind replaces the name with that kind in lowercase, discarding whatever
      // was typed.
      kinds.addActionListener { nameField.text = kind.lowercase() }
      init()
    }

    override fun createCenterPanel(): JComponent = JPanel(GridLayout(0, 2)).apply {
      add(JLabel(KubernetesBundle.message("KubernetesCreateResourceAction.dialog.kind"))); add(kinds)
      add(JLabel(KubernetesBundle.message("KubernetesCreateResourceAction.dialog.name"))); add(nameField)
    }

    override fun doValidate(): ValidationInfo? = when {
      name.isEmpty() -> ValidationInfo(KubernetesBundle.message("KubernetesCreateResourceAction.dialog.name.required"), nameField)
      // The check uses the trimmed name, the same one the file is created with.
      directory.findChild("$name.yaml") != null ->
        ValidationInfo(KubernetesBundle.message("KubernetesCreateResourceAction.dialog.file.exists", "$name.yaml"), nameField)
      else -> null
    }
  }

  /**
   * A linked map keeps the kinds in the order written, so the combo lists Deployment, Service and
   * ConfigMap, and Deployment is the default.
   */
  private companion object {
    /** The template of each kind; NAME stands for the resource's name. */
    val RESOURCE_TEMPLATES: Map<String, String> = linkedMapOf(
      "Deployment" to """
        apiVersion: apps/v1
        kind: Deployment
        metadata:
          name: NAME
        spec:
          replicas: 1
          selector:
            matchLabels:
              app: NAME
          template:
            metadata:
              labels:
                app: NAME
            spec:
              containers:
              - name: NAME
                image: nginx
      """,
      "Service" to """
        apiVersion: v1
        kind: Service
        metadata:
          name: NAME
        spec:
          selector:
            app: NAME
          ports:
          - port: 80
      """,
      "ConfigMap" to """
        apiVersion: v1
        kind: ConfigMap
        metadata:
          name: NAME
        data: {}
      """,
    )
  }
}
