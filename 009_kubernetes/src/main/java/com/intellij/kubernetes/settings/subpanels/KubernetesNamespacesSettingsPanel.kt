/*
 * Edits the namespaces kept in global settings and in project settings as one two-column table of
 * namespace and scope. reset loads both sets into rows sorted by name. isModified and apply
 * rebuild one set per scope from the rows and compare them with, or write them to, the matching
 * settings. Settings are read inside a read action and written inside a write action. New rows
 * come from the toolbar add button or from the link in the empty-table text, and they open
 * straight into editing.
 */
package com.intellij.kubernetes.settings.subpanels

import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.settings.Scope
import com.intellij.kubernetes.settings.Scope.GLOBAL
import com.intellij.kubernetes.settings.Scope.PROJECT
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.application.runReadActionBlocking
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.TableUtil
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel
import java.awt.BorderLayout
import java.awt.datatransfer.DataFlavor
import java.awt.event.ActionListener
import java.util.SortedSet
import javax.swing.text.JTextComponent

internal class KubernetesNamespacesSettingsPanel(private val project: Project) : KubernetesSettingsPanel(BorderLayout()) {

  private val namespacesView: TableView<TableItem> = TableView()

  init {
    namespacesView.setShowGrid(false)
    namespacesView.setModelAndUpdateColumns(ListTableModel<TableItem>(NamespaceColumnInfo(), ScopeColumnInfo()))
    namespacesView.visibleRowCount = 5
    // The empty-table text is a plain first line plus a link line whose click adds a row the same
    // way the toolbar does.
    namespacesView.emptyText.also { emptyText ->
      emptyText.setShowAboveCenter(false)
      emptyText.clear()
      emptyText.appendText(KubernetesBundle.message("KubernetesNamespacesSettingsPanel.NamespacesTable.emptyText.line1"))
      emptyText.appendLine(
        KubernetesBundle.message("KubernetesNamespacesSettingsPanel.NamespacesTable.emptyText.line2"),
        SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES, ActionListener { doAddNamespace() })
    }

    add(
      ToolbarDecorator.createDecorator(namespacesView).disableUpDownActions()
        .setAddAction { doAddNamespace() }
        .setRemoveAction {
          // Ends any open cell edit before the selected rows are removed.
          namespacesView.stopEditing()
          TableUtil.removeSelectedItems(namespacesView)
        }
        .createPanel(), BorderLayout.CENTER
    )
  }

  private fun doAddNamespace() {
    // Commits an edit still in progress, so the typed value is kept before another row is added.
    namespacesView.stopEditing()

    val model = namespacesView.listTableModel
    // The row count before the add is the index of the new row.
    val index = model.rowCount

    // The new row is prefilled with the clipboard text
    val contents: String = CopyPasteManager.getInstance().getContents(DataFlavor.stringFlavor) ?: ""
    model.addRow(TableItem(contents))

    namespacesView.setRowSelectionInterval(index, index)
    // Scrolling and starting the edit are deferred to a later event cycle. The editor component
    // only exists after editCellAt, and selecting all its text lets typing replace the clipboard
    // text at once.
    invokeLater {
      TableUtil.scrollSelectionToVisible(namespacesView)
      TableUtil.editCellAt(namespacesView, index, 0)

      (namespacesView.editorComponent as? JTextComponent)?.selectAll()
    }
  }

  override fun isModified() = runReadActionBlocking {
    KubernetesApiGlobalSettings.getInstance().namespaces != namespaces(GLOBAL) ||
    KubernetesApiProjectSettings.getInstance(project).namespaces != namespaces(PROJECT)
  }

  /**
   * Blank names are dropped, and duplicate names in one scope merge. For example, GLOBAL rows "b",
   * " ", "a", "a" give {a, b}.
   */
  private fun namespaces(scope: Scope): SortedSet<String> =
    namespacesView.listTableModel.items.asSequence()
      .filter { item -> item.scope == scope }
      .map { item -> item.namespace }
      .filterNot { namespace -> namespace.isBlank() }
      .toSortedSet()

  override fun apply() =
    runWriteAction {
      KubernetesApiGlobalSettings.getInstance().namespaces = namespaces(GLOBAL)
      KubernetesApiProjectSettings.getInstance(project).namespaces = namespaces(PROJECT)
    }

  override fun reset() {
    val items = mutableListOf<TableItem>()
    runReadActionBlocking {
      KubernetesApiGlobalSettings.getInstance().namespaces.mapTo(items) { TableItem(it, GLOBAL) }
      KubernetesApiProjectSettings.getInstance(project).namespaces.mapTo(items) { TableItem(it, PROJECT) }
    }
    // Rows of both scopes are mixed and ordered only by name.
    items.sortBy { item -> item.namespace }
    namespacesView.listTableModel.items = items
  }

  /**
   * Rows are mutable because the column infos set their fields in place. A row made with only a
   * namespace gets PROJECT scope.
   */
  private data class TableItem(
    var namespace: String = "",
    var scope: Scope = PROJECT)

  private class NamespaceColumnInfo : ColumnInfo<TableItem, String>(KubernetesBundle.message("KubernetesNamespacesSettingsPanel.NamespaceColumn.name")) {
    override fun valueOf(item: TableItem) = item.namespace
    override fun isCellEditable(item: TableItem) = true
    override fun setValue(item: TableItem, value: String) {
      item.namespace = value
    }
  }

  private class ScopeColumnInfo : Scope.ColumnInfoBase<TableItem>() {
    override fun valueOf(item: TableItem) = item.scope
    override fun setValue(item: TableItem, value: Scope) {
      item.scope = value
    }
  }
}
