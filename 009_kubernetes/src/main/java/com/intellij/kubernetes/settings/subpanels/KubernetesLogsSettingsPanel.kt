/*
 * Builds the Kubernetes logs settings form with the UI DSL and moves values between it and the
 * stored settings. reset copies KubernetesLogsSettings and the global highlighter list into the
 * widgets, isModified compares the widgets with the stored values, and apply validates and then
 * writes them back. The lateinit widget fields are assigned only while the init block builds the
 * panel, so reset, isModified and apply can run only after construction. The filters table edits
 * its own model list, and a ComponentValidator checks the download folder while the user types.
 */
package com.intellij.kubernetes.settings.subpanels

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.KubernetesLogsGlobalSettings
import com.intellij.kubernetes.api.settings.LogHighlightingPattern
import com.intellij.kubernetes.api.settings.kubernetesLogsHighlightingPatterns
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.settings.KubernetesLogsSettings
import com.intellij.kubernetes.view.ui.getPath
import com.intellij.kubernetes.view.ui.setEmptyText
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.TableUtil
import com.intellij.ui.TitledSeparator
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.table.TableView
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.StatusText
import java.awt.BorderLayout
import java.io.File
import java.util.function.Supplier
import java.util.regex.PatternSyntaxException
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.event.DocumentEvent
import javax.swing.text.JTextComponent
import kotlin.text.Regex
import kotlin.text.toIntOrNull

class KubernetesLogsSettingsPanel(
  private val project: Project,
  parentDisposable: Disposable
) : KubernetesSettingsPanel(BorderLayout()) {
  /**
   * Maps the stored openEventLogsInEditor flag to one of two radio choices; toString returns the
   * localized label.
   */
  private enum class EventLogsDisplayMode(val label: String) {
    InEditor(KubernetesBundle.message("k8s.logs.label.cluster.events.presentation.mode.in.editor")),
    InServices(KubernetesBundle.message("k8s.logs.label.cluster.events.presentation.mode.in.services"));

    override fun toString(): String = label

    companion object {
      /**
       * true gives InEditor and false gives InServices, matching how apply turns the selection
       * back into the flag.
       */
      fun fromBoolean(value: Boolean) = if (value) InEditor else InServices
    }
  }

  /**
   * Text field with a single-folder chooser button; it is tied to parentDisposable, which the
   * validator below also uses.
   */
  private val downloadPathSelector = TextFieldWithBrowseButton(null, parentDisposable).apply {
    addBrowseFolderListener(
      project,
      FileChooserDescriptorFactory.createSingleFolderDescriptor()
        .withTitle(KubernetesBundle.message("KubernetesLogsSettingsPanel.selectDownloadPath.title"))
    )
  }

  /**
   * Runs validateDownloadPath both when revalidate is called and on focus changes; the outline
   * provider draws the error border around the field.
   */
  private val downloadPathValidator = ComponentValidator(parentDisposable)
    .withValidator { validateDownloadPath() }
    .withFocusValidator { validateDownloadPath() }
    .withOutlineProvider(ComponentValidator.CWBB_PROVIDER)

  private lateinit var downloadPathRadioButton: JBRadioButton

  private lateinit var askWhereToDownloadRadioButton: JBRadioButton

  private lateinit var timestampedLogNameCheckbox: JBCheckBox

  private lateinit var dropAnsiCheckbox: JBCheckBox

  private lateinit var showTimestampCheckbox: JBCheckBox

  private lateinit var showSourceCheckbox: JBCheckBox

  private lateinit var showMessageCheckbox: JBCheckBox

  /**
   * This delegates to the log settings the log readers take it from.
   */
  private var maxCacheLogSize: Int
    get() = maxCacheLogSizeSettings.maxCacheLogSize
    set(value) { maxCacheLogSizeSettings.maxCacheLogSize = value }
  private val maxCacheLogSizeSettings = KubernetesLogsSettings.getInstance()

  /**
   * Delegates the same way as maxCacheLogSize, for the log editor update delay in milliseconds.
   */
  private var logEditorUpdateDebounce: Int
    get() = logEditorUpdateDebounceSettings.logEditorUpdateDebounce
    set(value) { logEditorUpdateDebounceSettings.logEditorUpdateDebounce = value }
  private val logEditorUpdateDebounceSettings = KubernetesLogsSettings.getInstance()

  private lateinit var maxCacheLogSizeTextField: JBTextField
  private lateinit var logEditorUpdateDebounceTextField: JBTextField

  private lateinit var openEventLogsInEditorRadioButton: JBRadioButton

  private lateinit var openEventLogsInServicesRadioButton: JBRadioButton

  /**
   * Starts from the global highlighter list; reset later replaces it with a mutable copy.
   */
  private val filtersTableModel = KubernetesLogFormatTableModel(KubernetesLogsGlobalSettings.getInstance().logsHighlighters)

  private val filtersTable = TableView<LogHighlightingPattern>().apply {
    setShowGrid(false)
    autoResizeMode = JTable.AUTO_RESIZE_ALL_COLUMNS
    setModelAndUpdateColumns(filtersTableModel)
    visibleRowCount = 5
    with(columnModel) {
      // Widths scale with the label font; with a 13-point font the first column is capped at 130
      // px and columns 2 and 3 at 91 px. Column 1 stays unbounded and takes the remaining width;
      // it is the column doAddFilter opens for editing.
      getColumn(0).maxWidth = JBUI.Fonts.label().size * 10
      getColumn(2).maxWidth = JBUI.Fonts.label().size * 7
      getColumn(3).maxWidth = JBUI.Fonts.label().size * 7
    }
    val shortcutText = KeymapUtil.getFirstKeyboardShortcutText(CommonShortcuts.getNew())
    // The empty-table text offers a link that adds a filter, and it shows the New shortcut only
    // when that shortcut has a key binding.
    emptyText.setShowAboveCenter(false)
    emptyText.clear()
    emptyText
      .appendText(KubernetesBundle.message("KubernetesLogsSettingsPanel.FiltersTable.emptyText.line1"))
      .appendLine(
        KubernetesBundle.message("KubernetesLogsSettingsPanel.FiltersTable.emptyText.line2"),
        SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES
      ) { doAddFilter() }
    if (shortcutText.isNotEmpty()) {
      emptyText.appendSecondaryText(" ($shortcutText)", StatusText.DEFAULT_ATTRIBUTES, null)
    }
  }

  private val filtersTablePanel: JPanel = run {
    val decorator = ToolbarDecorator.createDecorator(filtersTable)
    decorator.disableUpDownActions()
    decorator.setAddAction { doAddFilter() }
    decorator.setRemoveAction {
      // Stops any open cell editor before the selected rows are removed, so no edit is left
      // pending on a removed row.
      filtersTable.stopEditing()
      TableUtil.removeSelectedItems(filtersTable)
    }
    decorator.addExtraAction(object : DumbAwareAction(Supplier { KubernetesBundle.message("k8s.logs.button.restore.default.colors") }, AllIcons.Actions.Rollback) {
      override fun actionPerformed(e: AnActionEvent) {
        filtersTable.stopEditing()
        filtersTableModel.restoreDefaults()
      }
      // Enabled only while the edited list differs from the default patterns; update runs on a
      // background thread, as getActionUpdateThread requests.
      override fun update(e: AnActionEvent) {
        e.presentation.isVisible = true
        e.presentation.isEnabled = filtersTableModel.logsHighlighters != kubernetesLogsHighlightingPatterns
      }
      override fun getActionUpdateThread() = ActionUpdateThread.BGT
    })

    decorator.createPanel()
  }

  init {
    setEmptyText(downloadPathSelector, KubernetesBundle.message("KubernetesLogsSettingsPanel.downloadPath.emptyText"))
    downloadPathValidator.installOn(downloadPathSelector)
    // Revalidates on every text change so the error border follows the typing instead of waiting
    // for focus loss.
    downloadPathSelector.textField.document.addDocumentListener(object : DocumentAdapter() {
      override fun textChanged(e: DocumentEvent) {
        downloadPathValidator.revalidate()
      }
    })

    val contentPanel = panel {
      // The button group keeps the two download choices exclusive; either change calls
      // updateDownloadPathUI, so the folder field is enabled only for the fixed-path choice.
      buttonsGroup {
        row {
          downloadPathRadioButton = radioButton(KubernetesBundle.message("KubernetesLogsSettingsPanel.downloadPathRadioButton.text"))
            .onChanged { updateDownloadPathUI() }
            .component
          cell(downloadPathSelector).align(AlignX.FILL).resizableColumn()
        }
        row {
          askWhereToDownloadRadioButton = radioButton(KubernetesBundle.message("KubernetesLogsSettingsPanel.askWhereToDownloadRadioButton.text"))
            .onChanged { updateDownloadPathUI() }
            .component
        }.layout(RowLayout.PARENT_GRID)
      }

      row {
        timestampedLogNameCheckbox = checkBox(KubernetesBundle.message("KubernetesLogsSettingsPanel.timestampedLogNameCheckbox.text"))
          .component
      }.topGap(TopGap.MEDIUM)

      row {
        dropAnsiCheckbox = checkBox(KubernetesBundle.message("k8s.logs.checkbox.drop.ansi.symbols.in.logs"))
          .component
      }

      row {
        label(KubernetesBundle.message("k8s.logs.default.fields.to.display.title"))
      }.topGap(TopGap.MEDIUM)
      row {
        showTimestampCheckbox = checkBox(KubernetesBundle.message("k8s.logs.select.log.columns.action.checkbox.show.timestamp"))
          .component
      }
      row {
        showSourceCheckbox = checkBox(KubernetesBundle.message("k8s.logs.select.log.columns.action.checkbox.show.source"))
          .component
      }
      row {
        showMessageCheckbox = checkBox(KubernetesBundle.message("k8s.logs.select.log.columns.action.checkbox.show.message"))
          .component
      }

      panel {
        buttonsGroup {
          row {
            label(KubernetesBundle.message("k8s.logs.label.cluster.events.presentation.mode"))
            openEventLogsInEditorRadioButton = radioButton(EventLogsDisplayMode.InEditor.label).component
            openEventLogsInServicesRadioButton = radioButton(EventLogsDisplayMode.InServices.label).component
          }.layout(RowLayout.PARENT_GRID).topGap(TopGap.MEDIUM)
        }

        row {
          label(KubernetesBundle.message("k8s.logs.setting.logs.RAM.cache.max.size.label"))
          panel {
            row {
              // Accepts 1 up to Int.MAX_VALUE; the initial text comes from settings, and reset
              // overwrites it later.
              maxCacheLogSizeTextField = intTextField(1..Int.MAX_VALUE).gap(RightGap.SMALL).component
              maxCacheLogSizeTextField.text = maxCacheLogSize.toString()
              label(KubernetesBundle.message("k8s.logs.setting.logs.RAM.cache.max.size.units.label"))
            }.layout(RowLayout.INDEPENDENT)
          }
        }.layout(RowLayout.PARENT_GRID)

        row {
          label(KubernetesBundle.message("k8s.logs.label.log.editor.update.delay.milliseconds"))
          // Zero is allowed here, so the delay may be disabled, unlike the cache size.
          logEditorUpdateDebounceTextField = intTextField(0..Int.MAX_VALUE).component
          logEditorUpdateDebounceTextField.text = logEditorUpdateDebounce.toString()
        }.layout(RowLayout.PARENT_GRID)
      }

      row {
        cell(TitledSeparator(KubernetesBundle.message("k8s.logs.border.title.filters"))).resizableColumn()
      }.layout(RowLayout.PARENT_GRID).topGap(TopGap.SMALL)

      row {
        cell(filtersTablePanel).align(AlignX.FILL).resizableColumn()
      }.layout(RowLayout.PARENT_GRID)
    }
    add(contentPanel, BorderLayout.CENTER)
  }


  /**
   * Appends an enabled empty pattern and opens it for editing. With 3 rows, index is 3, and the
   * new row lands and is selected at index 3.
   */
  private fun doAddFilter() {
    // Commits or ends any running edit first, so it doesn't interfere with the new row.
    filtersTable.stopEditing()
    val model = filtersTable.listTableModel
    val index = model.rowCount
    model.addRow(LogHighlightingPattern(true))
    filtersTable.setRowSelectionInterval(index, index)

    // Deferred to a later event so scrolling and editing happen after the current action ends; the
    // editor text is fully selected so typing replaces it.
    invokeLater {
      TableUtil.scrollSelectionToVisible(filtersTable)
      TableUtil.editCellAt(filtersTable, index, 1)

      val component = filtersTable.editorComponent as? JTextComponent
      component?.selectAll()
    }
  }

  /**
   * Returns null, meaning no error, when no path is entered or when the fixed-path option isn't
   * selected; only then is the folder checked.
   */
  private fun validateDownloadPath(): ValidationInfo? {
    val path = getPath(downloadPathSelector) ?: return null
    if (!downloadPathRadioButton.isSelected) {
      return null
    }
    // Any exception from building or probing the File counts as "not a directory" rather than
    // escaping the validator.
    val isDirectory = runCatching {
      val file = File(path)
      file.exists() && file.isDirectory
    }.getOrDefault(false)

    return if (isDirectory) null
    else ValidationInfo(
      KubernetesBundle.message("KubernetesLogsSettingsPanel.downloadPath.errorMessage"),
      downloadPathSelector
    )
  }

  private fun updateDownloadPathUI() {
    downloadPathSelector.isEnabled = downloadPathRadioButton.isSelected
  }

  /**
   * Any state where the editor button isn't selected, including none selected, maps to InServices.
   */
  private fun getSelectedEventLogsDisplayMode() =
    if (openEventLogsInEditorRadioButton.isSelected) EventLogsDisplayMode.InEditor
    else EventLogsDisplayMode.InServices

  private fun setSelectedEventLogsDisplayMode(value: EventLogsDisplayMode) {
    when(value) {
      EventLogsDisplayMode.InEditor -> openEventLogsInEditorRadioButton.isSelected = true
      EventLogsDisplayMode.InServices -> openEventLogsInServicesRadioButton.isSelected = true
    }
  }

  /**
   * Returns true on the first differing value. The numeric fields are parsed with toIntOrNull, so
   * empty or non-numeric text becomes null, never equals a stored Int, and counts as modified.
   */
  override fun isModified(): Boolean {
    with(KubernetesLogsSettings.getInstance()) {
      if (askWhereToDownload != askWhereToDownloadRadioButton.isSelected) return true
      if (timestampedLogName != timestampedLogNameCheckbox.isSelected) return true
      if (dropAnsi != dropAnsiCheckbox.isSelected) return true
      if (openEventLogsInEditor != (getSelectedEventLogsDisplayMode() == EventLogsDisplayMode.InEditor)) return true
      if (downloadPath != getPath(downloadPathSelector)) return true
      if (showTimestamp != showTimestampCheckbox.isSelected) return true
      if (showSource != showSourceCheckbox.isSelected) return true
      if (showMessage != showMessageCheckbox.isSelected) return true
      if (this@KubernetesLogsSettingsPanel.maxCacheLogSize != maxCacheLogSizeTextField.text.toIntOrNull()) return true
      if (this@KubernetesLogsSettingsPanel.logEditorUpdateDebounce != logEditorUpdateDebounceTextField.text.toIntOrNull()) return true
    }
    // Highlighters are compared by list equality with the stored global list.
    if (filtersTableModel.logsHighlighters != KubernetesLogsGlobalSettings.getInstance().logsHighlighters) return true
    return false
  }

  /**
   * Stops editing so a half-typed cell reaches the model, then validates the patterns and both
   * numbers before writing anything. Each check throws ConfigurationException, so a failure leaves
   * every stored setting untouched.
   */
  override fun apply() {
    filtersTable.stopEditing()
    validateLogHighlightingPatterns(filtersTableModel.logsHighlighters)

    val validatedMaxCacheLogSize = parseMaxCacheLogSizeWithValidation()
    val validatedLogEditorUpdateDebounce = parseLogEditorUpdateDebounceWithValidation()

    KubernetesLogsSettings.getInstance().apply {
      askWhereToDownload = askWhereToDownloadRadioButton.isSelected
      downloadPath = getPath(downloadPathSelector)
      timestampedLogName = timestampedLogNameCheckbox.isSelected
      dropAnsi = dropAnsiCheckbox.isSelected
      openEventLogsInEditor = (getSelectedEventLogsDisplayMode() == EventLogsDisplayMode.InEditor)
      showTimestamp = showTimestampCheckbox.isSelected
      showSource = showSourceCheckbox.isSelected
      showMessage = showMessageCheckbox.isSelected
      // Written through the panel's delegating properties; the qualified this is required because
      // the receiver of this apply block is KubernetesLogsSettings.
      this@KubernetesLogsSettingsPanel.maxCacheLogSize = validatedMaxCacheLogSize
      this@KubernetesLogsSettingsPanel.logEditorUpdateDebounce = validatedLogEditorUpdateDebounce
    }

    // The model's list becomes the stored global highlighter list.
    KubernetesLogsGlobalSettings.getInstance().logsHighlighters = filtersTableModel.logsHighlighters

    // A usage event for the chosen mode is logged on every apply, even when the mode didn't
    // change.
    when(getSelectedEventLogsDisplayMode()) {
      EventLogsDisplayMode.InEditor -> KubernetesUsageTriggerCollector.LOGS_API_ACTION_TRIGGERED.log(project, "show-logs-in-editor-selected")
      EventLogsDisplayMode.InServices -> KubernetesUsageTriggerCollector.LOGS_API_ACTION_TRIGGERED.log(project, "show-logs-in-services-selected")
    }
  }

  /**
   * "512" gives 512; "0" fails takeIf and "abc" fails toIntOrNull, and both throw with the
   * cache-size message.
   */
  private fun parseMaxCacheLogSizeWithValidation(): Int =
    maxCacheLogSizeTextField.text.toIntOrNull()?.takeIf { it > 0 } ?: throw ConfigurationException(
      KubernetesBundle.message("k8s.logs.setting.logs.RAM.cache.max.size.validation.error")
    )

  /**
   * Same as the cache-size parse except that 0 passes, so "0" gives 0 and "-1" throws.
   */
  private fun parseLogEditorUpdateDebounceWithValidation(): Int =
    logEditorUpdateDebounceTextField.text.toIntOrNull()?.takeIf { it >= 0 } ?: throw ConfigurationException(
      KubernetesBundle.message("k8s.logs.label.log.editor.update.delay.milliseconds.validation.error")
    )

  /**
   * Stops at the first bad enabled row. The message uses a 1-based row number, so the third row
   * (index 2) is reported as 3.
   */
  private fun validateLogHighlightingPatterns(highlighters: List<LogHighlightingPattern>) {
    for ((index, highlighter) in highlighters.withIndex()) {
      // Disabled rows are skipped, so they may keep blank or invalid patterns.
      if (!highlighter.enabled) continue

      val pattern = highlighter.pattern
      if (pattern.isBlank()) {
        throw ConfigurationException(
          KubernetesBundle.message(
            "KubernetesLogsSettingsPanel.filtersTable.blankPattern",
            index + 1
          )
        )
      }

      try {
        // Compiled only to check the syntax; the result is discarded.
        Regex(pattern)
      }
      catch (e: PatternSyntaxException) {
        throw ConfigurationException(
          KubernetesBundle.message(
            "KubernetesLogsSettingsPanel.filtersTable.invalidPattern",
            index + 1,
            e.description
          )
        )
      }
    }
  }

  /**
   * Loads every widget from the stored settings and then re-arms the folder validator.
   */
  override fun reset() {
    with(KubernetesLogsSettings.getInstance()) {
      // Selecting one radio button deselects the other through the button group, so only the true
      // case has to be set.
      if (askWhereToDownload) askWhereToDownloadRadioButton.isSelected = true
      else downloadPathRadioButton.isSelected = true

      // Read once into a local, then used both to fill the field and for the null check below.
      val downloadPath = this.downloadPath
      downloadPathSelector.text = downloadPath
      timestampedLogNameCheckbox.isSelected = timestampedLogName
      dropAnsiCheckbox.isSelected = dropAnsi
      showTimestampCheckbox.isSelected = showTimestamp
      showSourceCheckbox.isSelected = showSource
      showMessageCheckbox.isSelected = showMessage
      setSelectedEventLogsDisplayMode(with(EventLogsDisplayMode) { fromBoolean(openEventLogsInEditor) })
      logEditorUpdateDebounceTextField.text = this@KubernetesLogsSettingsPanel.logEditorUpdateDebounce.toString()
      maxCacheLogSizeTextField.text = this@KubernetesLogsSettingsPanel.maxCacheLogSize.toString()

      // A mutable copy lets the table add, remove and edit rows without touching the stored list
      // until apply.
      filtersTableModel.logsHighlighters = KubernetesLogsGlobalSettings.getInstance().logsHighlighters.toMutableList()

      // Called explicitly because the radio selection above may not have changed and so may not
      // have fired onChanged.
      updateDownloadPathUI()
      downloadPathValidator.enableValidation()
      downloadPathValidator.revalidate()

      if (downloadPath == null) {
        // With no stored path, the validator is also set to start when the field loses focus.
        downloadPathValidator.andStartOnFocusLost()
      }
    }
  }
}
