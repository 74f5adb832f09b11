package com.intellij.kubernetes.ui

import com.intellij.kubernetes.config.EffectiveSpecSource
import com.intellij.kubernetes.config.SpecSource
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel
import java.nio.file.Files
import java.nio.file.InvalidPathException
import java.nio.file.Path

/**
 * The CRD and OpenAPI spec sources of a project: whether each is used, its path or URL, and its
 * status (a missing local file shows as such). Rows are added from local files or a typed URL.
 */
class SpecSourceTableView(private val project: Project) : TableView<EffectiveSpecSource>() {
  private var openAddSpecificationPopup: () -> Unit = {}

  init {
    setModelAndUpdateColumns(ListTableModel(EnabledColumn(), PathOrUrlColumn(), StatusColumn()))
    emptyText.clear()
    emptyText.appendText(KubernetesBundle.message("KubernetesSettings.crdAndOpenApiTable.emptyText"))
      .appendLine(KubernetesBundle.message("KubernetesSettings.crdAndOpenApiTable.emptyText.add"), SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) {
        openAddSpecificationPopup()
      }
  }

  /** The rows, in table order. */
  val items: List<EffectiveSpecSource>
    get() = listTableModel.items

  val model: ListTableModel<EffectiveSpecSource>
    get() = listTableModel

  /** What the empty table's link opens: the choice of adding a file or a URL. */
  fun setOpenAddSpecificationPopup(open: () -> Unit) {
    openAddSpecificationPopup = open
  }

  /** Asks for local spec files and adds a row for each one not listed yet. */
  fun addLocalPaths() {
    FileChooser.chooseFiles(FileChooserDescriptorFactory.createMultipleFilesNoJarsDescriptor(), project, null) { files ->
      files.forEach { add(it.path) }
    }
  }

  /** Asks for a spec URL and adds it unless it is listed. */
  fun addUrl() {
    val url = Messages.showInputDialog(project, KubernetesBundle.message("KubernetesSettings.crdAndOpenApiTable.addUrl.message"),
                                       KubernetesBundle.message("KubernetesSettings.crdAndOpenApiTable.actionAddUrl.title"), null)
    if (!url.isNullOrBlank()) add(url.trim())
  }

  private fun add(pathOrUrl: String) {
    if (items.any { it.specSource.pathOrUrl == pathOrUrl }) return
    listTableModel.addRow(EffectiveSpecSource(SpecSource(pathOrUrl)))
    val row = listTableModel.rowCount - 1
    setRowSelectionInterval(row, row)
  }

  private class EnabledColumn : ColumnInfo<EffectiveSpecSource, Boolean>(KubernetesBundle.message("KubernetesSettings.crdAndOpenApiTable.enabledColumn")) {
    override fun valueOf(item: EffectiveSpecSource): Boolean = item.specSource.enabled
    override fun isCellEditable(item: EffectiveSpecSource): Boolean = true
    override fun getColumnClass(): Class<*> = Boolean::class.javaObjectType
    override fun setValue(item: EffectiveSpecSource, value: Boolean) {
      item.specSource.enabled = value
    }
  }

  private class PathOrUrlColumn : ColumnInfo<EffectiveSpecSource, String>(KubernetesBundle.message("KubernetesSettings.crdAndOpenApiTable.pathColumn")) {
    override fun valueOf(item: EffectiveSpecSource): String = item.specSource.pathOrUrl.orEmpty()
    override fun isCellEditable(item: EffectiveSpecSource): Boolean = true
    override fun setValue(item: EffectiveSpecSource, value: String) {
      item.specSource.pathOrUrl = value.trim()
    }
  }

  /** Read when the row is painted, so a repaint shows the current state of the file. */
  private class StatusColumn : ColumnInfo<EffectiveSpecSource, String>(KubernetesBundle.message("KubernetesSettings.crdAndOpenApiTable.statusColumn")) {
    override fun valueOf(item: EffectiveSpecSource): String {
      val pathOrUrl = item.specSource.pathOrUrl
      return when {
        pathOrUrl.isNullOrBlank() -> ""
        !item.specSource.enabled -> KubernetesBundle.message("KubernetesSettings.crdAndOpenApiTable.status.disabled")
        pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://") -> KubernetesBundle.message("KubernetesSettings.crdAndOpenApiTable.status.url")
        isFile(pathOrUrl) -> KubernetesBundle.message("KubernetesSettings.crdAndOpenApiTable.status.found")
        else -> KubernetesBundle.message("KubernetesSettings.crdAndOpenApiTable.status.missing")
      }
    }

    private fun isFile(path: String): Boolean = try {
      Files.isRegularFile(Path.of(path))
    }
    catch (_: InvalidPathException) {
      false
    }
  }
}
