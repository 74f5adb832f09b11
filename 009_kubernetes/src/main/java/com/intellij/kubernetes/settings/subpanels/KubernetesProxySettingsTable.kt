/*
 * Edits a table of per-context custom proxy parameters and a per-project checkbox for
 * auto-detecting the append-server-path flag. Each row is a ContextCustomProxyParameter that the
 * two ColumnInfo classes edit in place, and parametersSet turns the rows into a cleaned, sorted
 * set. isModified compares that set and the checkbox with the global and project settings. apply
 * writes both back, and reset reloads copies of the stored entries into the table. Both the
 * toolbar add button and the empty-table link add rows through doAddParameter.
 */
package com.intellij.kubernetes.settings.subpanels

import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.kubernetes.api.settings.KubernetesApiSettings.ContextCustomProxyParameter
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.application.runReadActionBlocking
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.TableUtil
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListTableModel
import java.awt.BorderLayout
import java.util.SortedSet
import javax.swing.BoxLayout
import javax.swing.JPanel
import javax.swing.text.JTextComponent

class KubernetesProxySettingsTable(
  private val project: Project
) : KubernetesSettingsPanel(BorderLayout()) {

  private val customContextParametersTableView = TableView<ContextCustomProxyParameter>()
  private val autoDetectAppendServerPathJBCheckBox = JBCheckBox(message("checkbox.auto.detect.insert.flag.append.server.path.parameter.for.kubectl.in.this.project"))
  /**
   * The checkbox itself holds this flag between reset and apply; there is no separate field.
   */
  private var autoDetectServerPath: Boolean
    get() = autoDetectAppendServerPathJBCheckBox.isSelected
    set(value) {
      autoDetectAppendServerPathJBCheckBox.isSelected = value
    }


  /**
   * Rebuilt on every read: single and double quotes are stripped from both fields, and rows where
   * either field is then blank are dropped. For example, ("'dev'", "--x") becomes ("dev", "--x"),
   * and a fresh empty row or a field of only quotes never reaches the settings.
   */
  private val parametersSet: SortedSet<ContextCustomProxyParameter>
    get() = customContextParametersTableView.listTableModel.items.asSequence()
      .map { (context, parameter) ->
        ContextCustomProxyParameter(
          context.filterNot { it in "\"'" },
          parameter.filterNot { it in "\"'" }
        )
      }
      .filter { (context, parameter) -> context.isNotBlank() && parameter.isNotBlank() }.toSortedSet()

  init {
    val checkboxPanel = JPanel().apply {
      layout = BoxLayout(this, BoxLayout.Y_AXIS)
      border = JBUI.Borders.emptyTop(12)
      add(autoDetectAppendServerPathJBCheckBox)
    }

    customContextParametersTableView.apply {
      setShowGrid(false)
      setModelAndUpdateColumns(ListTableModel(ContextColumnInfo(), ParametersColumnInfo()))
      visibleRowCount = 5
      // The default empty text is replaced with two lines, the second being a link that adds a row
      // just like the toolbar button.
      emptyText.isShowAboveCenter = false
      emptyText.clear()
      emptyText
        .appendText(message("KubernetesProxySettingsTable.CustomContextConfigurations.emptyText.line1"))
        .appendLine(
          message("KubernetesProxySettingsTable.CustomContextConfigurations.emptyText.line2"),
          SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES
        ) { doAddParameter() }
    }

    add(
      ToolbarDecorator
        .createDecorator(customContextParametersTableView)
        .disableUpDownActions()
        .setAddAction {
          doAddParameter()
        }
        .setRemoveAction {
          // Ends any open cell edit before removal, so the editor is not left on a row that no
          // longer exists.
          customContextParametersTableView.stopEditing()
          TableUtil.removeSelectedItems(customContextParametersTableView)
        }
        .createPanel(),

      BorderLayout.CENTER
    )
    add(checkboxPanel, BorderLayout.SOUTH)
  }

  /**
   * Ends any open edit, appends an empty row at the old row count (three rows means the new one is
   * index 3), and selects it. Scrolling and editing are deferred to a later event so the table has
   * processed the new row before the context cell opens with its text selected.
   */
  private fun doAddParameter() {
    customContextParametersTableView.stopEditing()

    val model = customContextParametersTableView.listTableModel
    val index = model.rowCount
    val newRow = ContextCustomProxyParameter()
    model.addRow(newRow)

    customContextParametersTableView.setRowSelectionInterval(index, index)

    invokeLater {
      TableUtil.scrollSelectionToVisible(customContextParametersTableView)
      TableUtil.editCellAt(customContextParametersTableView, index, 0)
      (customContextParametersTableView.editorComponent as? JTextComponent)?.selectAll()
    }
  }

  override fun isModified(): Boolean {
    // Both settings are read inside a read action. The stored global set is compared with the
    // cleaned table set, so quote or blank-only edits may not count as changes.
    return runReadActionBlocking { KubernetesApiGlobalSettings.getInstance().contextProxyCustomParameters != parametersSet || autoDetectServerPath != KubernetesApiProjectSettings.getInstance(project).autoDetectServerPath }
  }

  override fun apply() {
    runWriteAction {
      // Only the global set is written inside a write action; the project flag is assigned
      // directly.
      KubernetesApiGlobalSettings.getInstance().contextProxyCustomParameters = parametersSet
    }
    KubernetesApiProjectSettings.getInstance(project).autoDetectServerPath = autoDetectServerPath
  }

  override fun reset() {
    // New objects are built from the stored entries, so in-place cell edits change these copies
    // and not the objects held by the global settings.
    customContextParametersTableView.listTableModel.items =
      runReadActionBlocking {
        KubernetesApiGlobalSettings.getInstance().contextProxyCustomParameters
          .map { ContextCustomProxyParameter(it.context, it.parameter) }.toMutableList()
      }
    autoDetectServerPath = KubernetesApiProjectSettings.getInstance(project).autoDetectServerPath
  }

  /**
   * Both columns are always editable, and setValue mutates the row object directly.
   */
  private class ContextColumnInfo : ColumnInfo<ContextCustomProxyParameter, String>(message("KubernetesProxySettingsTable.ContextName.name")) {
    override fun valueOf(item: ContextCustomProxyParameter) = item.context

    override fun isCellEditable(item: ContextCustomProxyParameter) = true

    override fun setValue(item: ContextCustomProxyParameter, value: String) {
      item.context = value
    }
  }

  private class ParametersColumnInfo : ColumnInfo<ContextCustomProxyParameter, String>(message("KubernetesProxySettingsTable.ParameterValue.name")) {
    override fun valueOf(item: ContextCustomProxyParameter) = item.parameter

    override fun isCellEditable(item: ContextCustomProxyParameter) = true

    override fun setValue(item: ContextCustomProxyParameter, value: String) {
      item.parameter = value

    }
  }
}
