/*
 * Lists kubeconfig files in a sortable, filterable table with validity, path and scope columns,
 * and saves them to project or global settings. reset loads the stored paths and doAdd appends
 * picked files; both hand the rows to scheduleFileChecks, which checks each file in a coroutine
 * and emits the outcome to configurationsFlow. A collector on the EDT writes each outcome into the
 * matching row's validity cell. isModified compares the sorted table with the sorted stored list,
 * and apply refuses to save while any row holds an error, then writes both scopes and asks the API
 * provider to refresh.
 */
package com.intellij.kubernetes.settings.subpanels

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.config.checkConfiguration
import com.intellij.kubernetes.api.settings.KubeConfig
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.settings.Scope
import com.intellij.kubernetes.splitApi.KubernetesApiProviderProxy
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.runReadActionBlocking
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.observable.util.whenDisposed
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.util.coroutines.childScope
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.TableSpeedSearch
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.table.TableView
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.StatusText
import com.intellij.util.ui.table.IconTableCellRenderer
import java.awt.BorderLayout
import java.awt.Component
import java.util.concurrent.CancellationException
import javax.swing.Icon
import javax.swing.JTable
import javax.swing.table.TableCellRenderer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class KubernetesConfigurationFilesSettingsPanel(
  private val project: Project,
  parentDisposable: Disposable
) : KubernetesSettingsPanel(BorderLayout()) {

  /**
   * Child of the project service's scope and cancelled when parentDisposable is disposed, so
   * running checks and the result collector stop together with the panel.
   */
  private val coroutineScope: CoroutineScope =
    project.service<MyProjectCoroutineScopeProvider>().coroutineScope.childScope("KubernetesConfigurationFilesSettingsPanel").also { scope ->
      parentDisposable.whenDisposed {
        scope.cancel()
      }
    }
  private val contextsView = TableView<TableItem>()

  private data class Configuration(
    val kubeConfigFile: VirtualFile,
    val throwable: Throwable? = null)

  /**
   * Buffer capacity is the single replay slot, so emit can suspend until the collector has taken
   * the previous result.
   */
  private val configurationsFlow = MutableSharedFlow<Configuration>(replay = 1)

  init {
    contextsView.setShowGrid(false)
    // Column order matters: the collector writes check results to column 0, which must stay the
    // ValidityColumn.
    val contextsModel = ListTableModel<TableItem>(ValidityColumn(), PathColumn(), ScopeColumn())
    contextsModel.setSortable(true)
    contextsView.setModelAndUpdateColumns(contextsModel)
    contextsView.visibleRowCount = 6
    val shortcutText = KeymapUtil.getFirstKeyboardShortcutText(CommonShortcuts.getNew())
    contextsView.emptyText.setShowAboveCenter(false)
    with(contextsView.emptyText) {
      clear()
      appendText(KubernetesBundle.message("KubernetesConfigurationSettings.panel.emptyText"))
      // The link runs the same add flow as the toolbar's add button.
      appendLine(KubernetesBundle.message("KubernetesConfigurationSettings.panel.emptyText.add"), SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) { doAdd() }
      // The shortcut hint is appended only when the New action has a keyboard shortcut.
      if (shortcutText.isNotEmpty()) {
        appendSecondaryText(" ($shortcutText)", StatusText.DEFAULT_ATTRIBUTES, null)
      }
    }
    // Filtering mode hides rows that do not match the typed text. The decorator wraps the table
    // with a toolbar whose add button runs doAdd and which has no move up or down buttons.
    val tableCell = TableSpeedSearch
      .installOn(contextsView)
      .setFilteringMode(true)
      .run {
        ToolbarDecorator
          .createDecorator(contextsView)
          .disableUpDownActions()
          .setAddAction { doAdd() }
          .createPanel()
      }

   panel {
      row {
        comment(KubernetesBundle.message("KubernetesConfigurationSettings.panel.comment"))
          .resizableColumn()
          .align(AlignX.FILL)
      }
      row {
        cell(tableCell)
          .resizableColumn()
          .align(AlignX.FILL)
      }
    }.also { panel ->
      add(panel, BorderLayout.CENTER)
    }

    // Runs on the EDT with any modality, so results reach the Swing model while the modal settings
    // dialog is open.
    coroutineScope.launch(Dispatchers.EDT + ModalityState.any().asContextElement()) {
      configurationsFlow.collect { configuration ->
        val path = configuration.kubeConfigFile
        val error = configuration.throwable
        // Rows are matched by file, so a result for a row removed in the meantime finds -1 and is
        // dropped.
        val row = getItems().indexOfFirst { item ->
          item.file == path
        }
        if (row != -1) {
          // A success stores an empty string, which the validity column shows as the success icon.
          // A failure with no message stores the exception class name instead.
          val message = error?.let { e -> e.message ?: e.javaClass.name } ?: ""
          getTableModel().setValueAt(message, row, 0)
        }
      }
    }
  }

  private fun doAdd() {
    // Picked files become PROJECT-scope rows. A file already listed with PROJECT scope is skipped
    // because TableItem equality covers only file and scope. A cancelled or empty selection adds
    // no rows.
    val items = chooseKubeConfigFiles(project)
      .map { file -> TableItem(file) }
      .filter { item -> contextsView.listTableModel.indexOf(item) == -1 }
    getTableModel().addRows(items)
    scheduleConfigurationChecks(items)
  }

  override fun isModified(): Boolean {
    // Both sides are sorted, so re-sorting the table does not count as a change. errorMessage is
    // outside equality, so check results do not count either.
    return runReadActionBlocking {
      getAllConfigPaths()
    }.let { allPaths ->
      getItems().sorted() != allPaths
    }
  }

  @Throws(ConfigurationException::class)
  override fun apply() {
    // Rows whose check is still pending hold an empty message and do not block. For two failing
    // files with messages "a" and "b", the text passed to the exception is "a, b".
    val invalidConfigured = getItems()
      .asSequence()
      .map { configuration -> configuration.errorMessage }
      .filterNot { message -> message.isBlank() }
      .joinToString()
    if (invalidConfigured.isNotEmpty()) {
      throw ConfigurationException(KubernetesBundle.message("KubernetesConfigurationSettings.invalid.kubeconfig.file", invalidConfigured))
    }
    val (projectItems, global)= getItems().partition { item -> item.scope == Scope.PROJECT }
    // Both settings lists are written in one write action.
    runWriteAction {
      setProjectConfigPaths(projectItems)
      setGlobalConfigPaths(global)
    }
    // Runs after the paths are stored, and only for project-scope rows.
    projectItems.forEach { item ->
      getProjectSettings().unmarkNonKubeConfig(item.file)
    }
    // Launched without waiting, so apply returns before the provider has refreshed.
    coroutineScope.launch {
      KubernetesApiProviderProxy.getInstanceAsync(project).refreshConfiguration()
    }
  }

  override fun reset() {
    runReadActionBlocking {
      getAllConfigPaths()
    }.let { allPaths ->
      setItems(allPaths)
    }
    scheduleConfigurationChecks(getItems())
  }

  private fun scheduleConfigurationChecks(items: List<TableItem>) {
    items.map { item ->
      item.file
    }.let { files ->
      scheduleFileChecks(files)
    }
  }

  private fun scheduleFileChecks(
    kubeConfigFiles: List<VirtualFile>
  ): Job {
    return coroutineScope.launch {
      // Files are marked dirty and refreshed first so the checks read current contents. The
      // provider instance is then awaited, but its result is not used. Checks run one file at a
      // time in list order.
      KubeConfig.markDirtyAndRefresh(kubeConfigFiles)
      KubernetesApiProviderProxy.getInstanceAsync(project)
      kubeConfigFiles.forEach { kubeConfigFile ->
        try {
          checkConfiguration(kubeConfigFile)
          configurationsFlow.emit(Configuration(kubeConfigFile))
        }
        catch (e: CancellationException) {
          // Rethrown so that cancelling the scope ends the loop rather than being shown as an
          // invalid file.
          throw e
        }
        catch (e: Throwable) {
          // A failed check uses suspending emit, like a passing one. With replay = 1 the flow
          // keeps only the latest result, and the collector matches it back to its row by file.
          configurationsFlow.emit(Configuration(kubeConfigFile, e))
        }
      }
    }
  }

  private fun getItems(): List<TableItem> {
    return getTableModel().items
  }

  private fun setItems(value: List<TableItem>) {
    // Copied so the model does not share the caller's list.
    getTableModel().items = ArrayList(value)
  }

  @RequiresReadLock
  private fun getAllConfigPaths(): List<TableItem> {
    // Project entries come before global ones in the sum, and sorting then reorders them by
    // TableItem's comparison.
    return getProjectConfigPaths().run { plus(getGlobalConfigPaths()) }.sorted()
  }

  @RequiresReadLock
  private fun getProjectConfigPaths(): List<TableItem> {
    return getProjectSettings().configFiles.map { file ->
      TableItem(file)
    }
  }

  private fun setProjectConfigPaths(value: List<TableItem>) {
    // LinkedHashSet keeps table order and drops rows that repeat a file.
    getProjectSettings().configFiles = value.mapTo(LinkedHashSet()) { item -> item.file }
  }

  @RequiresReadLock
  private fun getGlobalConfigPaths(): List<TableItem> {
    return getGlobalSettings().configFiles.map { path ->
      TableItem(path, Scope.GLOBAL)
    }
  }

  private fun setGlobalConfigPaths(value: List<TableItem>) {
    getGlobalSettings().configFiles = value.mapTo(LinkedHashSet()) { item -> item.file }
  }

  private fun getTableModel(): ListTableModel<TableItem> {
    return contextsView.listTableModel
  }

  private fun getProjectSettings(): KubernetesApiProjectSettings {
    return KubernetesApiProjectSettings.getInstance(project)
  }

  private fun getGlobalSettings(): KubernetesApiGlobalSettings {
    return KubernetesApiGlobalSettings.getInstance()
  }

  /**
   * Project-level service that receives its coroutine scope from the platform and lives as long as
   * the project.
   */
  @Service(Service.Level.PROJECT)
  private class MyProjectCoroutineScopeProvider(val coroutineScope: CoroutineScope)

  /**
   * Shows the row's error message as a success or failure icon, with the message as tooltip.
   */
  private class ValidityColumn : ColumnInfo<TableItem, String>(KubernetesBundle.message("KubernetesConfigurationSettings.ValidityColumn.name")) {

    override fun valueOf(item: TableItem): String {
      return item.errorMessage
    }

    override fun setValue(item: TableItem, value: String) {
      item.errorMessage = value
    }

    /**
     * The cells show only an icon, so no sample text widens the column.
     */
    override fun getMaxStringValue(): String {
      return ""
    }

    override fun getRenderer(item: TableItem?): TableCellRenderer {
      return object : IconTableCellRenderer<String>() {
        override fun getIcon(value: String, table: JTable, row: Int): Icon {
          return if (value.isBlank()) KubernetesIcons.Succeeded else KubernetesIcons.Failed
        }

        override fun isCenterAlignment(): Boolean {
          return true
        }

        override fun getTableCellRendererComponent(
          table: JTable,
          value: Any?,
          selected: Boolean,
          focus: Boolean,
          row: Int,
          column: Int
        ): Component {
          super.getTableCellRendererComponent(table, value, selected, focus, row, column)
          // The icon set by super stays, and the text is cleared. A valid row gets a blank
          // tooltip.
          text = ""
          toolTipText = value as? String
          return this
        }
      }
    }

  }

  private class PathColumn : ColumnInfo<TableItem, String>(
    KubernetesBundle.message("KubernetesConfigurationSettings.PathColumn.name")) {
    override fun valueOf(item: TableItem): String {
      return item.file.path
    }
  }

  private class ScopeColumn : Scope.ColumnInfoBase<TableItem>() {
    override fun valueOf(item: TableItem): Scope {
      return item.scope
    }
    override fun setValue(item: TableItem, value: Scope) {
      item.scope = value
    }
  }

  /**
   * errorMessage is declared in the body, so it is excluded from equals, hashCode and copy. Rows
   * compare equal whenever file and scope match.
   */
  private data class TableItem(
    var file: VirtualFile,
    var scope: Scope = Scope.PROJECT
    ) : Comparable<TableItem> {

    var errorMessage: String = ""

    // scope descending, then by presentable URL
    override fun compareTo(other: TableItem): Int {
      return compareByDescending(TableItem::scope).thenBy { item -> item.file.presentableUrl }.compare(this, other)
    }

  }

}

fun chooseKubeConfigFiles(project: Project): Array<VirtualFile> {
  // Allows several files, excludes jars, and shows hidden files so entries under dot-directories
  // can be picked.
  val fileChooserDescriptorCreator = FileChooserDescriptorFactory.createMultipleFilesNoJarsDescriptor()
  val fileChooserDescriptor = fileChooserDescriptorCreator.withShowHiddenFiles(true)
  return FileChooser.chooseFiles(fileChooserDescriptor, project, null)
}
