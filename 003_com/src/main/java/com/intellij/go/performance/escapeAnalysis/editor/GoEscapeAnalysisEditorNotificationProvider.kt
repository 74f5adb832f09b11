/*
 * Builds a one-row banner that sits above a Go file's text editor, shown only when the escape
 * analysis service lists that file's path among its analyzed files. collectNotificationData gates
 * on file type and path, then returns a factory that builds the panel for each text editor. The
 * panel has three parts: a category filter on the left, an optional notice in the middle when the
 * file's stored analysis state is invalidated, and Rerun and Close buttons on the right. The
 * filter popup reads and writes the enabled-category set held by the project service, and it
 * rewrites its own label text after each toggle.
 */
package com.intellij.go.performance.escapeAnalysis.editor

import com.selradex.GoFileType
import com.selradex.psi.GoFile
import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisService
import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisStateKey
import com.intellij.go.performance.escapeAnalysis.KNOWN_CATEGORIES
import com.intellij.go.performance.escapeAnalysis.categoryNameToEventType
import com.intellij.go.performance.escapeAnalysis.statistics.GoEscapeAnalysisUsageCollector
import com.intellij.go.performance.escapeAnalysis.toolwindow.settings.rerunEscapeAnalysis
import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.ui.EditorNotificationProvider
import com.intellij.util.ui.JBUI
import org.jetbrains.annotations.Nls
import java.awt.BasicStroke
import java.awt.BorderLayout
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.geom.RoundRectangle2D
import java.nio.file.Path
import java.util.function.Function
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants

/**
 * Shows a compact horizontal toolbar at the top of the editor when escape analysis results
 * are open for the current file.
 */
class GoEscapeAnalysisEditorNotificationProvider : EditorNotificationProvider, DumbAware {

  private val Project.escapeAnalysisService: GoEscapeAnalysisService
    get() = service()

  override fun collectNotificationData(
    project: Project,
    file: VirtualFile
  ): Function<in FileEditor, out JComponent?>? {
    // The cheap file-type test runs first, so non-Go files never reach the analyzed-path lookup.
    if (!FileTypeRegistry.getInstance().isFileOfType(file, GoFileType.INSTANCE)) return null
    val analyzedFiles = project.escapeAnalysisService.getAnalyzedFilePaths()
    // The lookup compares an absolute, normalized Path with the set, so a path such as
    // /a/b/../c.go is tested as /a/c.go.
    if (Path.of(file.path).toAbsolutePath().normalize() !in analyzedFiles) return null

    // The platform calls this once for each editor of the file; editors that are not text editors
    // get null and show no banner.
    return Function { fileEditor ->
      val editor = (fileEditor as? TextEditor)?.editor ?: return@Function null
      createPanel(project, file, editor)
    }
  }

  // ── Panel builder ──────────────────────────────────────────────────────

  private fun createPanel(project: Project, file: VirtualFile, editor: Editor): JPanel {
    val panel = createContainerPanel(editor)

    panel.add(createFilterSection(project), BorderLayout.WEST)

    createInvalidationWarning(project, file)?.let { panel.add(it, BorderLayout.CENTER) }

    panel.add(createButtonsSection(project), BorderLayout.EAST)
    return panel
  }

  private fun createContainerPanel(editor: Editor): JPanel {
    // The height is fixed at 36 scaled pixels for both preferred and maximum size, while the width
    // still comes from the layout.
    val panelHeight = JBUI.scale(36)
    return object : JPanel(BorderLayout()) {
      override fun paintComponent(g: Graphics) {
        super.paintComponent(g)
        g.color = BORDER_COLOR
        // The separator is drawn at height - 1 so that it stays inside the component's bounds.
        g.drawLine(0, height - 1, width, height - 1)
      }

      override fun getPreferredSize(): Dimension =
        Dimension(super.getPreferredSize().width, panelHeight)

      override fun getMaximumSize(): Dimension =
        Dimension(super.getMaximumSize().width, panelHeight)
    }.apply {
      // The editor's content background is reused so the banner matches the editor beneath it.
      background = editor.contentComponent.background
      border = JBUI.Borders.empty(0, JBUI.scale(12))
    }
  }

  /** Left section: filter label followed by a drop-down that opens a popup of category toggles. */
  private fun createFilterSection(project: Project): JPanel {
    val filterLabel = JLabel(GoPerformanceBundle.message("go.escape.analysis.editor.filter.logs")).apply {
      foreground = JBUI.CurrentTheme.Label.disabledForeground()
    }

    val label = createFilterDropDown(project)

    // One listener is shared by the row and the drop-down, so hovering over either one brightens
    // the caption label.
    val hoverListener = labelHoverListener(filterLabel)

    return JPanel().apply {
      layout = BoxLayout(this, BoxLayout.X_AXIS)
      isOpaque = false
      add(filterLabel)
      add(Box.createHorizontalStrut(JBUI.scale(4)))
      add(label)
      addMouseListener(hoverListener)
    }.also {
      label.addMouseListener(hoverListener)
      // The caption has its own listener for hover, and it forwards clicks to the drop-down label,
      // so clicking the caption also opens the category popup.
      filterLabel.addMouseListener(object : MouseAdapter() {
        override fun mouseEntered(e: MouseEvent) {
          filterLabel.foreground = JBUI.CurrentTheme.Label.foreground()
        }

        override fun mouseExited(e: MouseEvent) {
          filterLabel.foreground = JBUI.CurrentTheme.Label.disabledForeground()
        }

        override fun mouseClicked(e: MouseEvent) {
          label.dispatchEvent(e)
        }
      })
    }
  }

  /** Center section: info icon and an invalidation message. Null when results are not invalidated. */
  private fun createInvalidationWarning(project: Project, file: VirtualFile): JPanel? {
    // No banner notice is shown when the file does not resolve to a GoFile PSI.
    val psiFile = PsiManager.getInstance(project).findFile(file) as? GoFile ?: return null
    val state = psiFile.getUserData(GoEscapeAnalysisStateKey.KEY)
    // A missing state is treated the same as a valid one, so the notice appears only when
    // state.invalidated is true.
    if (state == null || !state.invalidated) return null

    return JPanel().apply {
      layout = BoxLayout(this, BoxLayout.X_AXIS)
      isOpaque = false
      // Glue on both sides centres the icon and message within the BorderLayout CENTER area.
      add(Box.createHorizontalGlue())
      add(JLabel(AllIcons.General.Information))
      add(Box.createHorizontalStrut(JBUI.scale(4)))
      add(JLabel(GoPerformanceBundle.message("go.escape.analysis.editor.results.invalid")).apply {
        foreground = JBUI.CurrentTheme.Label.foreground()
      })
      add(Box.createHorizontalGlue())
    }
  }

  /** Right section: Rerun + Close as outlined JButtons. */
  private fun createButtonsSection(project: Project): JPanel {
    return JPanel().apply {
      layout = BoxLayout(this, BoxLayout.X_AXIS)
      isOpaque = false
      add(createOutlinedButton(GoPerformanceBundle.message("go.escape.analysis.editor.rerun.button")) {
        // The usage event is logged before the rerun starts.
        GoEscapeAnalysisUsageCollector.triggerRerun(project, GoEscapeAnalysisUsageCollector.Place.NOTIFICATION_BAR)
        rerunEscapeAnalysis(project)
      })
      add(Box.createHorizontalStrut(JBUI.scale(8)))
      add(createOutlinedButton(GoPerformanceBundle.message("go.escape.analysis.editor.close.button")) {
        GoEscapeAnalysisUsageCollector.triggerClose(project, GoEscapeAnalysisUsageCollector.Place.NOTIFICATION_BAR)
        project.escapeAnalysisService.closeSelectedTab()
      })
    }
  }

  // ── Filter dropdown ────────────────────────────────────────────────────

  private fun createFilterDropDown(project: Project): JLabel {
    val svc = project.escapeAnalysisService
    // The text is worked out once here and after that changes only through setSelected below.
    val label = JLabel(buildCategorySummary(svc.getEnabledCategories())).apply {
      icon = AllIcons.General.LinkDropTriangle
      horizontalTextPosition = SwingConstants.LEADING
      iconTextGap = JBUI.scale(1)
      foreground = JBUI.CurrentTheme.Label.foreground()
      cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
    }

    label.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        // The action group is rebuilt on every click from svc.getCategories(), so the popup lists
        // whatever categories the service holds at that moment.
        val group = DefaultActionGroup().also { g ->
          svc.getCategories().forEach { cat ->
            g.add(object : ToggleAction(cat), DumbAware {
              override fun getActionUpdateThread() = ActionUpdateThread.EDT
              // Selection is read from the service each time it is queried, not captured when the
              // action is created, so the check marks follow changes made elsewhere.
              override fun isSelected(ev: AnActionEvent) = cat in svc.getEnabledCategories()
              override fun setSelected(ev: AnActionEvent, state: Boolean) {
                GoEscapeAnalysisUsageCollector.triggerFilterCategoriesChanged(
                  project,
                  GoEscapeAnalysisUsageCollector.Place.NOTIFICATION_BAR,
                  categoryNameToEventType(cat),
                  state,
                )
                // The service is updated first so that the summary below reads the new set.
                svc.toggleCategory(cat, state)
                label.text = buildCategorySummary(svc.getEnabledCategories())
              }
            })
          }
        }
        // The final true is showDisabledActions, and SPEEDSEARCH lets the user filter the list by
        // typing.
        JBPopupFactory.getInstance()
          .createActionGroupPopup(null, group, DataManager.getInstance().getDataContext(label),
            JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, true)
          .showUnderneathOf(label)
      }
    })

    return label
  }

  // ── Helpers ────────────────────────────────────────────────────────────

  internal fun buildCategorySummary(enabledCategories: Set<String>): String = when {
    // Only sizes are compared, so this is reached when the counts match. It is also tested before
    // the empty case, which means an empty KNOWN_CATEGORIES would make an empty set read as "all".
    // Example: with 5 known categories and {"c","a","b"} enabled, the result is the and-more
    // message built from "a" and 2.
    enabledCategories.size == KNOWN_CATEGORIES.size ->
      GoPerformanceBundle.message("go.escape.analysis.editor.filter.all")
    enabledCategories.isEmpty() ->
      GoPerformanceBundle.message("go.escape.analysis.editor.filter.none")
    enabledCategories.size == 1 -> enabledCategories.first()
    else -> GoPerformanceBundle.message(
      "go.escape.analysis.editor.filter.and.more",
      enabledCategories.sorted().first(),
      enabledCategories.size - 1,
    )
  }

  /** JButton painted with a rounded outline border and centered text. */
  private fun createOutlinedButton(text: @Nls String, action: () -> Unit): JButton {
    val btnHeight = JBUI.scale(28)
    return object : JButton(text) {
      override fun paintComponent(g: Graphics) {
        // Drawing uses a copy of the Graphics, so the antialiasing, stroke and colour set here do
        // not carry over to other painting; the finally block disposes of the copy.
        val g2 = g.create() as Graphics2D
        try {
          g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
          val arc = JBUI.scale(6).toFloat()
          val inset = 1f
          // A 1px inset keeps the stroke inside the bounds. For an 80x28 button the outline is
          // drawn at 1,1 with size 78x26.
          val rr = RoundRectangle2D.Float(
            inset, inset, width.toFloat() - inset * 2, height.toFloat() - inset * 2, arc, arc
          )
          g2.color = BORDER_COLOR
          g2.stroke = BasicStroke(JBUI.scale(1).toFloat())
          g2.draw(rr)
          g2.color = BUTTON_FG_COLOR
          g2.font = font
          val fm = g2.fontMetrics
          // Text is centred horizontally, and the baseline is set by centring the font's line
          // height. Example: with height 28, a line height of 16 and an ascent of 12, y = 6 + 12 =
          // 18.
          g2.drawString(text, (width - fm.stringWidth(text)) / 2, (height - fm.height) / 2 + fm.ascent)
        } finally {
          g2.dispose()
        }
      }

      // The width is the text width plus 24 scaled pixels, giving 12 on each side, and the height
      // is fixed at 28 scaled pixels.
      override fun getPreferredSize(): Dimension =
        Dimension(getFontMetrics(font).stringWidth(text) + JBUI.scale(24), btnHeight)

      // Minimum and maximum are pinned to the preferred size so that BoxLayout does not stretch or
      // squeeze the button.
      override fun getMaximumSize(): Dimension = preferredSize
      override fun getMinimumSize(): Dimension = preferredSize
    }.apply {
      // Default Swing fill, border and focus painting are switched off, so only the custom outline
      // and text are drawn.
      isOpaque = false
      isContentAreaFilled = false
      isBorderPainted = false
      isFocusPainted = false
      border = JBUI.Borders.empty()
      foreground = BUTTON_FG_COLOR
      cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
      addActionListener { action() }
    }
  }

  /**
   * Hovering switches the label between the theme's normal foreground and its disabled foreground.
   */
  private fun labelHoverListener(label: JLabel) = object : MouseAdapter() {
    override fun mouseEntered(e: MouseEvent) {
      label.foreground = JBUI.CurrentTheme.Label.foreground()
    }

    override fun mouseExited(e: MouseEvent) {
      label.foreground = JBUI.CurrentTheme.Label.disabledForeground()
    }
  }


}
