/*
 * Shows the saved kubectl debug parameter templates in a two-column table that the user can add
 * to, edit and remove from through a toolbar and the edit dialog. The table model is a working
 * copy. `reset` loads it from `KubernetesRecentDebugsParametersService`, `isModified` compares it
 * with the service's list, and `apply` writes it back. Nothing the user does in the table reaches
 * the service until `apply` runs.
 */
package com.intellij.kubernetes.debug.recents

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.debug.getPrintableCliCommandForSettings
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.settings.subpanels.KubernetesSettingsPanel
import com.intellij.openapi.help.HelpManager
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel
import java.awt.BorderLayout
import org.jetbrains.annotations.VisibleForTesting

internal class KubectlRecentDebugsSettingsPanel(
  private val project: Project
) : KubernetesSettingsPanel(BorderLayout()) {

  /**
   * Holds the working copy of the templates; its list is replaced on every `reset`.
   */
  @VisibleForTesting
  internal val table: TableView<KubectlDebugRecentParametersTemplate>

  init {
    table = TableView()
    table.setShowGrid(false)
    table.setModelAndUpdateColumns(
      ListTableModel(
        NameColumnInfo(),
        ParametersColumnInfo(project)
      ))
    table.setVisibleRowCount(5)
    with(table.emptyText) {
      isShowAboveCenter = false
      clear()
      appendText(KubernetesBundle.message("kubectl.debug.settings.recents.empty.text.line1"))
      // The link in the empty-table text opens the same add dialog as the toolbar's add button.
      appendLine(KubernetesBundle.message("kubectl.debug.settings.recents.empty.text.line2"), SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES, { addActionCalled() })
      appendLine("")
      appendLine(AllIcons.General.ContextHelp, KubernetesBundle.message("kubectl.debug.settings.recents.empty.text.help"), SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) {
        HelpManager.getInstance().invokeHelp(EPHEMERAL_CONTAINERS_HELP_ID)
      }
    }

    // Up/down actions are disabled, so order changes only through `doAdd`, which puts new
    // templates first.
    add(ToolbarDecorator.createDecorator(table)
          .disableUpDownActions()
          .setAddAction { addActionCalled() }
          .setRemoveAction { removeActionCalled() }
          .setEditAction { editActionCalled() }
          .createPanel(),
        BorderLayout.CENTER
    )
  }

  private fun editActionCalled() {
    val rowIndex = table.selectedRow
    val tableModel = table.listTableModel
    // `selectedRow` is -1 when nothing is selected, so the edit is skipped.
    if (rowIndex < 0 || rowIndex >= tableModel.items.size) return
    val debugParameters = tableModel.items[rowIndex]
    val dialog = KubectlEditRecentDebugDialog(project, debugParameters)
    val result = dialog.showAndGet()
    // A cancelled dialog leaves the row untouched.
    if (!result) return

    val updatedDebugParameters = dialog.getEnteredDebugParameters()
    doEdit(rowIndex, updatedDebugParameters)
  }

  @VisibleForTesting
  internal fun doEdit(rowIndex: Int, updatedDebugParameters: KubectlDebugRecentParametersTemplate) {
    val tableModel = table.listTableModel
    // Removing and then inserting at the same index swaps the template in place and keeps its
    // position; the row is then reselected so the selection follows the edited entry.
    tableModel.removeRow(rowIndex)
    tableModel.insertRow(rowIndex, updatedDebugParameters)
    table.selectionModel.setSelectionInterval(rowIndex, rowIndex)
  }

  @VisibleForTesting
  internal fun removeActionCalled() {
    val selectedRows = table.selectedRows
    if (selectedRows.isEmpty()) return

    val tableModel = table.listTableModel
    // Rows are removed from the highest index down so each removal leaves the lower indexes valid.
    // For selection [1, 3], removing 1 first would shift old row 3 to index 2.
    val rowIndexesDescending = selectedRows.sortedDescending()
    for (rowIndex in rowIndexesDescending) {
      tableModel.removeRow(rowIndex)
    }

    val lowestRemovedIndex = rowIndexesDescending.last()
    // Selects the row that slid into the lowest removed slot, or else the new last row. With 4
    // rows and rows 2 and 3 removed, rowCount is 2, so index 1 is selected; an emptied table gives
    // -1 and nothing is selected.
    val indexToSelect = if (lowestRemovedIndex < tableModel.rowCount) lowestRemovedIndex else tableModel.rowCount - 1
    if (indexToSelect >= 0) {
      table.selectionModel.setSelectionInterval(indexToSelect, indexToSelect)
    }
  }

  private fun addActionCalled() {
    val dialog = KubectlEditRecentDebugDialog(project, null)
    if (!dialog.showAndGet()) return

    val params = dialog.getEnteredDebugParameters()
    doAdd(params)
  }

  @VisibleForTesting
  internal fun doAdd(params: KubectlDebugRecentParametersTemplate) {
    // New templates go to the top, and the selection moves to them.
    table.listTableModel.insertRow(0, params)
    table.selectionModel.setSelectionInterval(0, 0)
  }

  override fun isModified(): Boolean {
    val service: KubernetesRecentDebugsParametersService = KubernetesRecentDebugsParametersService.getInstance(project)
    val oldTemplatesList = service.getTemplates()
    val newTemplatesList = table.listTableModel.items
    // The size test is a shortcut; otherwise the lists are compared element by element with the
    // templates' `equals`.
    return oldTemplatesList.size != newTemplatesList.size || oldTemplatesList != newTemplatesList
  }

  override fun apply() {
    val instance: KubernetesRecentDebugsParametersService = KubernetesRecentDebugsParametersService.getInstance(project)
    // `toList()` hands over a snapshot rather than the model's live list.
    instance.rewriteTemplatesList(table.listTableModel.items.toList())
  }

  override fun reset() {
    val service: KubernetesRecentDebugsParametersService = KubernetesRecentDebugsParametersService.getInstance(project)
    // A mutable copy is given so the table's insert and remove work on it and not on the service's
    // list.
    val mutableList = service.getTemplates().toMutableList()
    table.listTableModel.items = mutableList
  }

  private class NameColumnInfo : ColumnInfo<KubectlDebugRecentParametersTemplate, String>(
    KubernetesBundle.message("kubectl.debug.settings.recents.table.column.name.title")) {

    override fun valueOf(item: KubectlDebugRecentParametersTemplate): String = item.name
    /**
     * Cells are read-only; changes go through the edit dialog.
     */
    override fun isCellEditable(item: KubectlDebugRecentParametersTemplate): Boolean = false
  }

  private class ParametersColumnInfo(private val project: Project) : ColumnInfo<KubectlDebugRecentParametersTemplate, String>(
    KubernetesBundle.message("kubectl.debug.settings.recents.table.column.command.title")) {

    override fun valueOf(item: KubectlDebugRecentParametersTemplate): String {
      // Renders the template as a kubectl command line for display only.
      return getPrintableCliCommandForSettings(project, item)
    }

    override fun isCellEditable(item: KubectlDebugRecentParametersTemplate): Boolean = false
  }

}

/**
 * Help topic opened from the empty-table help link.
 */
private const val EPHEMERAL_CONTAINERS_HELP_ID = "ephemeral_containers"
