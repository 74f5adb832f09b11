/*
 * Builds a Swing panel where the user picks file or package scope for escape analysis, each with a
 * radio button and an autocompleting text field. Completion items come from indexed Go files,
 * gathered on a pooled thread and handed to the providers on the UI thread. When editors open, the
 * editor selection changes or the project view selection changes, the field texts are refilled
 * from the project's scope resolver, unless focus is inside a field. Typing in a field selects its
 * radio through document listeners, while writes made by code raise suppressScopeSync so the radio
 * stays as it was. Every listener is tied to parentDisposable.
 */
package com.intellij.go.performance.escapeAnalysis.toolwindow.settings

import com.selradex.GoFileType
import com.intellij.codeInsight.completion.CodeCompletionHandlerBase
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.ide.projectView.ProjectView
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.psi.search.FileTypeIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.TextFieldWithAutoCompletion
import com.intellij.ui.components.JBRadioButton
import com.intellij.util.ui.JBUI
import java.awt.Dimension
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.accessibility.AccessibleContext
import javax.swing.ButtonGroup
import javax.swing.JPanel
import javax.swing.SwingUtilities
import javax.swing.event.TreeSelectionListener

/**
 * Fixed accessible names let each component be found through the accessibility API no matter what
 * the localized labels say.
 */
private const val SCOPE_PANEL_ACCESSIBLE_NAME = "GoEscapeAnalysisScopePanel"
private const val FILE_RADIO_ACCESSIBLE_NAME = "GoEscapeAnalysisFileRadio"
private const val PACKAGE_RADIO_ACCESSIBLE_NAME = "GoEscapeAnalysisPackageRadio"
private const val FILE_FIELD_ACCESSIBLE_NAME = "GoEscapeAnalysisFileField"
private const val PACKAGE_FIELD_ACCESSIBLE_NAME = "GoEscapeAnalysisPackageField"

/**
 * parentDisposable owns every listener and bus connection this panel registers; the panel never
 * disposes anything on its own.
 */
internal class GoEscapeAnalysisScopePanel(
  private val project: Project,
  parentDisposable: Disposable,
) : JPanel(GridBagLayout()) {

  enum class Scope { PACKAGE, FILE }

  /**
   * Starts as PACKAGE to match packageRadio, which is built selected; radio clicks and document
   * edits are the only things that change it.
   */
  var selectedScope: Scope = Scope.PACKAGE
    private set

  /** True while code is writing scope fields; document listeners must not flip the radio. */
  private var suppressScopeSync = false

  /**
   * Starts empty and gets its items once refreshCompletionItems finishes in the background.
   */
  private val packageProvider = SubstringCompletionProvider(emptyList())

  private val packageField = TextFieldWithAutoCompletion(project, packageProvider, true, "").apply {
    accessibleContext?.accessibleName = PACKAGE_FIELD_ACCESSIBLE_NAME
  }

  private val fileProvider = SubstringCompletionProvider(emptyList())

  private val fileField = TextFieldWithAutoCompletion(project, fileProvider, true, "").apply {
    accessibleContext?.accessibleName = FILE_FIELD_ACCESSIBLE_NAME
  }

  private val fileRadio = JBRadioButton(GoPerformanceBundle.message("go.escape.analysis.toolwindow.scope.file")).apply {
    accessibleContext?.accessibleName = FILE_RADIO_ACCESSIBLE_NAME
    // Action events fire only on user clicks, not on setSelected, which is why the document
    // listeners also assign selectedScope themselves.
    addActionListener { selectedScope = Scope.FILE }
  }

  private val packageRadio = JBRadioButton(GoPerformanceBundle.message("go.escape.analysis.toolwindow.scope.package"), /* selected = */ true).apply {
    accessibleContext?.accessibleName = PACKAGE_RADIO_ACCESSIBLE_NAME
    addActionListener { selectedScope = Scope.PACKAGE }
  }

  /**
   * Trimmed, so a field holding only spaces reads as an empty string.
   */
  val packagePath: String get() = packageField.text.trim()
  val filePath: String get() = fileField.text.trim()

  /**
   * Looked up on every access instead of being stored.
   */
  private val scopeResolver: GoEscapeAnalysisScopeResolver
    get() = project.service<GoEscapeAnalysisScopeResolver>()

  /**
   * The name is set again each time the context is fetched, so it always holds.
   */
  override fun getAccessibleContext(): AccessibleContext = super.getAccessibleContext().apply {
    accessibleName = SCOPE_PANEL_ACCESSIBLE_NAME
  }

  /**
   * Listeners are attached before the first refresh, so editor and project view events are
   * subscribed only after the initial INIT refresh; the deferred call repeats INIT once events
   * already queued on the UI thread have run.
   */
  init {
    configureFieldSizes()
    setupCompletionPopupOnClick(parentDisposable)
    setupScopeSyncListeners(parentDisposable)
    layoutFields()
    refreshCompletionItems()
    refreshScope(GoEscapeAnalysisScopeResolver.RefreshSource.INIT)

    ApplicationManager.getApplication().invokeLater {
      refreshScope(GoEscapeAnalysisScopeResolver.RefreshSource.INIT)
    }

    subscribeToEditorChanges(parentDisposable)
  }

  private fun configureFieldSizes() {
    // Scaled for HiDPI: 250 by 28 at 100 percent becomes 500 by 56 at 200 percent.
    val fieldWidth = JBUI.scale(250)
    val fieldHeight = JBUI.scale(28)

    packageField.preferredSize = Dimension(fieldWidth, fieldHeight)
    fileField.preferredSize = Dimension(fieldWidth, fieldHeight)
  }

  private fun setupScopeSyncListeners(parentDisposable: Disposable) {
    // The group makes the two radios mutually exclusive, so selecting one clears the other.
    ButtonGroup().apply {
      add(fileRadio)
      add(packageRadio)
    }

    // Any edit, including pasting or clearing the text, switches to package scope unless code is
    // writing the field.
    val packageDocListener = object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) {
        if (!suppressScopeSync) {
          packageRadio.isSelected = true
          selectedScope = Scope.PACKAGE
        }
      }
    }
    val fileDocListener = object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) {
        if (!suppressScopeSync) {
          fileRadio.isSelected = true
          selectedScope = Scope.FILE
        }
      }
    }
    packageField.addDocumentListener(packageDocListener)
    fileField.addDocumentListener(fileDocListener)
    Disposer.register(parentDisposable) {
      packageField.removeDocumentListener(packageDocListener)
      fileField.removeDocumentListener(fileDocListener)
    }
  }

  private fun layoutFields() {
    val gbc = GridBagConstraints().apply {
      anchor = GridBagConstraints.WEST
      insets = JBUI.insets(2, 0)
    }

    // Row 0 holds the file controls and row 1 the package controls; column 0 radios keep their
    // natural width while column 1 fields take all extra width through weightx 1.0 and get 4
    // pixels of side inset.
    gbc.gridx = 0; gbc.gridy = 0
    gbc.fill = GridBagConstraints.NONE
    gbc.weightx = 0.0
    add(fileRadio, gbc)
    gbc.gridx = 1
    gbc.fill = GridBagConstraints.HORIZONTAL
    gbc.weightx = 1.0
    gbc.insets = JBUI.insets(2, 4)
    add(fileField, gbc)

    gbc.gridx = 0; gbc.gridy = 1
    gbc.fill = GridBagConstraints.NONE
    gbc.weightx = 0.0
    gbc.insets = JBUI.insets(2, 0)
    add(packageRadio, gbc)
    gbc.gridx = 1
    gbc.fill = GridBagConstraints.HORIZONTAL
    gbc.weightx = 1.0
    gbc.insets = JBUI.insets(2, 4)
    add(packageField, gbc)
  }

  private fun subscribeToEditorChanges(parentDisposable: Disposable) {
    // The connection ends when parentDisposable is disposed, which removes this subscription.
    project.messageBus.connect(parentDisposable).subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, object : FileEditorManagerListener {
      override fun fileOpened(source: FileEditorManager, file: VirtualFile) {
        refreshScope(GoEscapeAnalysisScopeResolver.RefreshSource.EDITOR)
      }

      override fun selectionChanged(event: FileEditorManagerEvent) {
        refreshScope(GoEscapeAnalysisScopeResolver.RefreshSource.EDITOR)
      }
    })

    // The tree is looked up once here; when there is no current pane, project view selection never
    // triggers a refresh.
    val pvTree = ProjectView.getInstance(project).currentProjectViewPane?.tree
    if (pvTree != null) {
      val listener = TreeSelectionListener {
        refreshScope(GoEscapeAnalysisScopeResolver.RefreshSource.PROJECT_VIEW)
      }
      pvTree.addTreeSelectionListener(listener)
      Disposer.register(parentDisposable) { pvTree.removeTreeSelectionListener(listener) }
    }
  }

  /**
   * Pops the autocompletion list of a field once its editor is set up
   * and again on every mouse click on the editor content, as long as it has focus.
   */
  private fun setupCompletionPopupOnClick(parentDisposable: Disposable) {
    for (field in listOf(packageField, fileField)) {
      // Runs each time the field creates its editor, so listeners attach to that editor's content
      // component.
      field.addSettingsProvider { editor ->
        val triggerCompletion = {
          if (!project.isDisposed && editor.contentComponent.hasFocus()) {
            // The focus check keeps the popup from opening in a field the user is not in, such as
            // when the deferred first trigger runs after focus has moved.
            CodeCompletionHandlerBase.createHandler(CompletionType.BASIC)
              .invokeCompletion(project, editor)
          }
        }

        // Deferred so completion starts after the editor has finished setting up.
        ApplicationManager.getApplication().invokeLater(triggerCompletion)

        val mouseListener = object : MouseAdapter() {
          override fun mouseClicked(e: MouseEvent) {
            ApplicationManager.getApplication().invokeLater(triggerCompletion)
          }
        }
        editor.contentComponent.addMouseListener(mouseListener)
        Disposer.register(parentDisposable) {
          editor.contentComponent.removeMouseListener(mouseListener)
        }
      }
    }
  }

  private fun refreshCompletionItems() {
    // The index query may be slow, so it runs off the UI thread; runReadActionInSmartMode waits
    // until indexing is done, because FileTypeIndex needs smart mode.
    ApplicationManager.getApplication().executeOnPooledThread {
      DumbService.getInstance(project).runReadActionInSmartMode(Runnable {
        val contentRoots = ProjectRootManager.getInstance(project).contentRoots.toList()
        val goFiles = FileTypeIndex.getFiles(GoFileType.INSTANCE, GlobalSearchScope.projectScope(project))

        // A linked set merges directories: ten files in cmd/app give one package entry, while each
        // file adds one file entry.
        val packages = linkedSetOf<String>()
        val files = arrayListOf<String>()
        for (goFile in goFiles) {
          val (relPath, relDir) = relativePathFor(goFile, contentRoots) ?: continue
          files.add(relPath)
          packages.add(relDir)
        }

        // Providers are updated on the UI thread, after sorting so the lists are alphabetical.
        ApplicationManager.getApplication().invokeLater {
          packageProvider.setItems(packages.sorted())
          fileProvider.setItems(files.sorted())
        }
      })
    }
  }

  /**
   * Uses the first content root that contains the file: with root proj, proj/cmd/app/main.go gives
   * ("cmd/app/main.go", "cmd/app"), and proj/main.go has an empty directory path, so it becomes
   * "proj". Returns null when no root contains the file, and the caller skips it.
   */
  private fun relativePathFor(file: VirtualFile, contentRoots: List<VirtualFile>): Pair<String, String>? {
    for (root in contentRoots) {
      val relFile = VfsUtil.getRelativePath(file, root) ?: continue
      val relDir = file.parent?.let { VfsUtil.getRelativePath(it, root) }.orEmpty().ifEmpty { root.name }
      return relFile to relDir
    }
    return null
  }

  /**
   * Refreshing while the user types would overwrite their input, so focus inside a field cancels
   * it; a null from the resolver leaves both fields as they are.
   */
  private fun refreshScope(source: GoEscapeAnalysisScopeResolver.RefreshSource) {
    if (project.isDisposed) return
    if (isUserTypingInScopeFields()) return

    val (filePath, packagePath) = scopeResolver.resolveScopeFields(source) ?: return
    setScopeFieldsSilently(filePath, packagePath)
  }

  private fun isUserTypingInScopeFields(): Boolean {
    // With no focus owner at all, the user is treated as not typing.
    val focusOwner = IdeFocusManager.getInstance(project).focusOwner ?: return false
    return SwingUtilities.isDescendingFrom(focusOwner, packageField) ||
           SwingUtilities.isDescendingFrom(focusOwner, fileField)
  }

  /**
   * Raising suppressScopeSync stops the document listeners from switching the radio, so
   * selectedScope keeps its earlier value; finally clears the flag even if setText throws.
   */
  private fun setScopeFieldsSilently(fileText: String, packageText: String) {
    suppressScopeSync = true
    try {
      fileField.setText(fileText)
      packageField.setText(packageText)
    }
    finally {
      suppressScopeSync = false
    }
  }
}
