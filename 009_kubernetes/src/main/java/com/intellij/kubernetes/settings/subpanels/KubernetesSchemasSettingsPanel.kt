/*
 * Builds a settings panel for editing the project's spec sources (local files or URLs) in a table,
 * with a checkbox for taking specs from the cluster and a button that clears a schema cache.
 * reset() copies the saved sources and checkbox state into the UI, isModified() compares the UI
 * against them, and apply() writes them back and notifies subscribers. The UI is assembled in
 * init, which must create the table before the panel builder wraps it in a toolbar decorator and
 * must call reset() only after the builder has assigned the lateinit cells. Background work runs
 * in a child coroutine scope that is cancelled when the parent disposable is disposed.
 */
package com.intellij.kubernetes.settings.subpanels

import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.ide.setToolTipText
import com.intellij.kubernetes.KubernetesModelProvider
import com.intellij.kubernetes.KubernetesSpecManager
import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.kubernetes.config.readEffectiveSpecSources
import com.intellij.kubernetes.config.updateSpecSources
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.settings.KubernetesClusterConfigurable
import com.intellij.kubernetes.ui.SpecSourceTableView
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.PresentationFactory
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.UI
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.observable.util.whenDisposed
import com.intellij.openapi.options.ex.Settings
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.platform.util.coroutines.childScope
import com.intellij.ui.AnActionButton
import com.intellij.ui.LayeredIcon
import com.intellij.ui.TableUtil
import com.intellij.ui.TitledSeparator
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.popup.ActionPopupOptions
import com.intellij.ui.popup.PopupFactoryImpl
import java.awt.BorderLayout
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class KubernetesSchemasSettingsPanel(
  private val project: Project,
  parentDisposable: Disposable
) : KubernetesSettingsPanel(BorderLayout()) {
  /**
   * Holds the editable rows; each row wraps a spec source whose pathOrUrl may still be null or
   * blank while the user is typing.
   */
  private val specTable: SpecSourceTableView
  private val coroutineScope: CoroutineScope
  /**
   * The decorated panel around specTable, kept so openSpecTableAddAction can find its add button
   * later.
   */
  private lateinit var specTableDecorator: JPanel
  private lateinit var getSpecFromClusterCheckBox: Cell<JBCheckBox>
  /**
   * A getter rather than a stored value, so every access asks KubernetesProjectSettings for the
   * project's current instance.
   */
  private val projectSettings get() = KubernetesProjectSettings.getInstance(project)
  private lateinit var configureClusterLink: Cell<ActionLink>

  init {
    specTable = SpecSourceTableView(project).apply {
      setVisibleRowCount(15)
    }
    // The project-level service supplies the parent scope, so coroutines started here end no later
    // than that service's scope.
    val providerService = project.service<MyCoroutineScopeProviderService>()
    coroutineScope = providerService.coroutineScope
      .childScope("KubernetesSchemasSettingsPanel").also { scope ->
        parentDisposable.whenDisposed {
          scope.cancel()
        }
      }
    specTable.setShowGrid(false)
    // The table can ask for the add popup itself, and this routes that request through the same
    // path the toolbar add button uses.
    specTable.setOpenAddSpecificationPopup { openSpecTableAddAction() }
    val panel = panel {
      row {
        getSpecFromClusterCheckBox =
          checkBox(KubernetesBundle.message("KubernetesSettings.checkboxGetSpecFromCluster.title"))
            .gap(RightGap.SMALL)
        configureClusterLink = link(KubernetesBundle.message("KubernetesSettings.linkConfigureCluster.title")) {
          // Resolves the Settings dialog from the link's own data context; when no Settings is
          // found or the cluster configurable is absent, clicking does nothing.
          val context = DataManager.getInstance().getDataContext(configureClusterLink.component)
          Settings.KEY.getData(context)?.let {
            it.find(KubernetesClusterConfigurable::class.java)?.let { configurable ->
              it.select(configurable)
            }
          }
        }
      }
      row {
        cell(TitledSeparator(KubernetesBundle.message("KubernetesSettings.crdAndOpenApiTable.title")))
          .resizableColumn()
      }.layout(RowLayout.PARENT_GRID)
        .topGap(TopGap.MEDIUM)
      row {
        specTableDecorator = createSpecTableDecorator()
        cell(specTableDecorator)
          .align(AlignX.FILL)
      }.layout(RowLayout.PARENT_GRID)
      // Appends the cache-reset row to this same panel builder.
      buildButtons(this)
    }
    // Must run after the panel block, because getSpecFromClusterCheckBox is a lateinit assigned
    // inside it.
    reset()
    add(panel, BorderLayout.CENTER)
  }

  private fun openSpecTableAddAction() {
    // Triggering the decorator's add button lets the popup be anchored at that button; with no
    // button, a null anchor makes the popup position itself from the table's data context.
    val addButton = ToolbarDecorator.findAddButton(specTableDecorator)
    if (addButton != null) {
      addButton.actionPerformed(ActionUtil.createEmptyEvent())
    } else {
      showSpecTableAddPopup(null)
    }
  }

  private fun showSpecTableAddPopup(button: AnActionButton?) {
    val group = DefaultActionGroup()
    // Both actions first add rows to the table, then refresh the status rendering.
    group.add(object : AnAction(" ${KubernetesBundle.message("KubernetesSettings.crdAndOpenApiTable.actionAddFile.title")} ") {
      override fun actionPerformed(e: AnActionEvent) {
        specTable.addLocalPaths()
        updateSpecStatuses()
      }
    })
    group.add(object : AnAction(" ${KubernetesBundle.message("KubernetesSettings.crdAndOpenApiTable.actionAddUrl.title")} ") {
      override fun actionPerformed(e: AnActionEvent) {
        specTable.addUrl()
        updateSpecStatuses()
      }
    })
    val context = button?.dataContext ?: DataManager.getInstance().getDataContext(specTable)
    val popup = PopupFactoryImpl.ActionGroupPopup(
      null, null, group, context, ActionPlaces.getPopupPlace("KubernetesSchemasSettingsPanel"), PresentationFactory(),
      ActionPopupOptions.empty(), null
    )
    // An anchor button places the popup at its preferred point; otherwise the popup picks the best
    // position for the context.
    if (button != null) {
      popup.show(button.preferredPopupPoint)
    } else {
      popup.showInBestPositionFor(context)
    }
  }

  private fun createSpecTableDecorator(): JPanel {
    val panel = ToolbarDecorator.createDecorator(specTable)
      .disableUpDownActions()
      .setAddIcon(LayeredIcon.ADD_WITH_DROPDOWN)
      .setAddAction { showSpecTableAddPopup(it) }
      .setRemoveAction { TableUtil.removeSelectedItems(specTable) }
      .addExtraAction(object : DumbAwareAction(
        { KubernetesBundle.message("KubernetesSettings.crdAndOpenApiTable.actionUpdateStatuses.title") },
        { KubernetesBundle.message("KubernetesSettings.crdAndOpenApiTable.actionUpdateStatuses.description") },
        AllIcons.Actions.Refresh
      ) {
        // Runs on the EDT because update() reads the Swing table's items.
        override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

        override fun actionPerformed(e: AnActionEvent) {
          updateSpecStatuses()
        }

        override fun update(e: AnActionEvent) = e.presentation.let {
          // Refresh is enabled only when at least one row has a non-blank path or URL, e.g. rows
          // ["", "a.yaml"] enable it and [""] does not.
          it.isEnabled = specTable.items.any { !it.specSource.pathOrUrl.isNullOrBlank() }
        }
      })
      .createPanel()
    return panel
  }

  private fun updateSpecStatuses() {
    // Commits any cell edit in progress so the refreshed statuses reflect the typed value.
    TableUtil.stopEditing(specTable)
    // force the updatable statuses to be refreshed
    specTable.revalidate()
    specTable.repaint()
  }

  private fun buildButtons(panel: Panel) {
    panel.row {
      // Declared lateinit because the button's click handler refers to the label, which is created
      // after the button.
      lateinit var doneLabel: JLabel
      lateinit var resetSchemaCacheButton: Cell<JButton>
      resetSchemaCacheButton = button(KubernetesBundle.message("KubernetesSettings.crdAndOpenApiTable.zoneClearSchemaCache.button.title")) {
        doneLabel.text = KubernetesBundle.message("KubernetesSettings.crdAndOpenApiTable.zoneClearSchemaCache.labelResult.reset.text")
        doneLabel.icon = AllIcons.Actions.BuildLoadChanges
        // Disabled until the job finishes so clicks cannot start overlapping cleanups; the finally
        // block re-enables it on success or failure.
        resetSchemaCacheButton.enabled(false)
        // Runs on the UI dispatcher with the current modality, so the label updates can run while
        // the modal settings dialog is open.
        coroutineScope.launch(Dispatchers.UI + ModalityState.current().asContextElement()) {
          try {
            // The cleanup runs on the IO dispatcher to keep file or network work off the UI
            // thread; the model reset afterwards runs back on the UI dispatcher.
            withContext(Dispatchers.IO) {
              project.service<KubernetesSpecManager>()
                .cleanupExternalCrdSpecs()
            }
            project.service<KubernetesModelProvider>()
              .reset()
            doneLabel.text = KubernetesBundle.message("KubernetesSettings.crdAndOpenApiTable.zoneClearSchemaCache.labelResult.success.text")
            doneLabel.icon = AllIcons.General.InspectionsOK
            specTable.revalidate()
            specTable.repaint()
          } catch (e: Exception) {
            doneLabel.text = KubernetesBundle.message("KubernetesSettings.crdAndOpenApiTable.zoneClearSchemaCache.labelResult.failure.text")
            doneLabel.icon = AllIcons.General.BalloonError
            // The failure is shown in the label and then rethrown, so it still reaches the
            // coroutine's exception handling.
            throw e
          } finally {
            resetSchemaCacheButton.enabled(true)
          }
        }
      }.applyToComponent {
        setToolTipText(HtmlChunk.text(KubernetesBundle.message("KubernetesSettings.crdAndOpenApiTable.zoneClearSchemaCache.button.tooltip")))
      }
      // Starts empty and gets its text and icon only after the first click.
      doneLabel = label("").component
    }
  }

  /**
   * Blank rows are dropped and duplicates merged, but order still matters because List equality is
   * used: rows [A, "", A] become [A] and match saved [A], while [B, A] differs from saved [A, B].
   */
  override fun isModified(): Boolean {
    // rows without a path or URL are ignored when comparing with the saved sources
    val currentSources = specTable.items
      .asSequence()
      .filterNot { it.specSource.pathOrUrl.isNullOrBlank() }
      .distinct()
      .toList()
    when {
      currentSources != readEffectiveSpecSources(project) -> return true
    }
    when {
      getSpecFromClusterCheckBox.component.isSelected != projectSettings.getState().getSpecFromCluster -> return true
    }
    return false
  }

  override fun apply() {
    with(projectSettings) {
      // The checkbox state is written into the settings state before the sources are stored.
      state.getSpecFromCluster = getSpecFromClusterCheckBox.component.isSelected
    }
    // The full table list is passed, blank rows included, unlike the filtered list isModified()
    // compares.
    val sourcesList = specTable.items
    updateSpecSources(project, sourcesList)
    val bus = project.messageBus.syncPublisher(KubernetesProjectSettings.TOPIC)
    // Publishes on the project message bus so subscribers to KubernetesProjectSettings.TOPIC react
    // as if the cluster changed.
    bus.onCurrentClusterChanged()
  }

  override fun reset() {
    // Replaces all table rows with the effective saved sources, discarding unsaved edits.
    specTable.model.setItems(readEffectiveSpecSources(project))
    getSpecFromClusterCheckBox.component.isSelected = projectSettings.getState().getSpecFromCluster
  }

  /**
   * A project-level light service whose constructor receives a CoroutineScope from the platform;
   * it exists only to hand that scope to the panel.
   */
  @Service(Service.Level.PROJECT)
  private class MyCoroutineScopeProviderService(val coroutineScope: CoroutineScope)
}
