/*
 * Shows the Go performance view for normal projects and a start page when the project is the
 * welcome-screen project. For a normal project the supplied delegate component fills the panel.
 * For the welcome-screen project, a promotion view is built from the GoPerformanceEmptyState: a
 * title, a centred description, an optional import link and a link for opening a project. When the
 * empty state supplies both a recents component and a history flag, the promotion view sits in a
 * splitter, and the recents side appears only while that flag is true.
 */
package com.intellij.go.performance

import com.intellij.icons.AllIcons
import com.intellij.ide.GeneralLocalSettings
import com.intellij.ide.IdeBundle
import com.intellij.ide.actions.OpenProjectFileChooserDescriptor
import com.intellij.ide.impl.OpenProjectTask
import com.intellij.ide.impl.ProjectUtil
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.wm.ex.WelcomeScreenProjectProvider
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.EmptySpacingConfiguration
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.dsl.gridLayout.UnscaledGapsY
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.nio.file.Path
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * Wrap width for the description comment, in characters.
 */
private const val DESCRIPTION_MAX_LINE_LENGTH = 80

class GoPerformanceWelcomeScreenAwarePanel(
  private val project: Project,
  delegateProvider: () -> JComponent,
  emptyState: GoPerformanceEmptyState
) : JPanel(BorderLayout()) {
  init {
    // The delegate is built only on this branch, so the welcome-screen project never creates it.
    if (!WelcomeScreenProjectProvider.isWelcomeScreenProject(project)) {
      add(delegateProvider(), BorderLayout.CENTER)
    }
    else {
      // Both providers are optional, and the splitter is used only when both return non-null
      // values.
      val recents = emptyState.recentsProvider?.invoke()
      val hasHistory = emptyState.hasHistoryProvider?.invoke()
      val mainComponent = createPromotionComponent(emptyState, hasHistory)
      if (recents != null && hasHistory != null) {
        // A horizontal split where the promotion view starts with 65% of the width.
        val splitter = OnePixelSplitter(false, 0.65f)
        splitter.firstComponent = mainComponent
        splitter.secondComponent = if (hasHistory.get()) recents else null
        // Keeps the recents pane in step with the flag after construction. Swapping the second
        // component changes the layout, so revalidate and repaint follow.
        hasHistory.afterChange { hasHistory ->
          splitter.secondComponent = if (hasHistory) recents else null
          splitter.revalidate()
          splitter.repaint()
        }
        add(splitter, BorderLayout.CENTER)
      }
      else {
        add(mainComponent, BorderLayout.CENTER)
      }
    }
  }

  private fun createPromotionComponent(emptyState: GoPerformanceEmptyState, hasHistory: AtomicBooleanProperty?): JComponent {
    return panel {
      row {
        panel {
          customizeSpacingConfiguration(EmptySpacingConfiguration()) {
            panel {
              row {
                label(emptyState.title)
                  .applyToComponent { font = JBUI.Fonts.label(16f).asBold() }
                  .align(AlignX.CENTER)
              }

              row {
                // The div centres the HTML text inside the wrapped comment.
                comment("<div align='center'>${emptyState.description}</div>", DESCRIPTION_MAX_LINE_LENGTH)
                  .align(AlignX.CENTER)
                  .customize(UnscaledGaps(4, 0, 4, 0))
              }
            }.customize(UnscaledGaps(0, 0, 8, 0))
          }
          panel {
            emptyState.onImport?.let { onImport ->
              val importRow = row {
                link(GoPerformanceBundle.message("go.performance.empty.import.profile")) {
                  onImport.invoke()
                }
                  .applyToComponent { setIcon(AllIcons.ToolbarDecorator.Import, false) }
                  .align(AlignX.CENTER)
                  .customize(UnscaledGaps(6, 0, 6, 0))
              }
              // When history exists, the import row is hidden while the flag is true, which is
              // exactly when the recents pane is shown.
              if (hasHistory != null) {
                importRow.visibleIf(hasHistory.not())
              }
            }
            row {
              link(GoPerformanceBundle.message("go.performance.empty.open.project")) {
                openProject()
              }
                .applyToComponent { setIcon(AllIcons.Actions.MenuOpen, false) }
                .align(AlignX.CENTER)
                .customize(UnscaledGaps(6, 0, 6, 0))
            }
          }
        }
      }.resizableRow().customize(UnscaledGapsY(12, 12))
    }
  }

  private fun openProject() {
    val descriptor = OpenProjectFileChooserDescriptor(true)
      .withTitle(IdeBundle.message("title.open.project"))
    // An empty default directory gives no preselection; otherwise the path is resolved with a
    // refresh, and the result is null if nothing is found.
    val preselectedDirectory = GeneralLocalSettings.getInstance().defaultProjectDirectory
      .takeIf { it.isNotEmpty() }
      ?.let { VfsUtil.findFile(Path.of(it), true) }
    FileChooser.chooseFiles(descriptor, project, preselectedDirectory) { virtualFiles ->
      val path = virtualFiles.singleOrNull()?.toNioPath() ?: return@chooseFiles
      ProjectUtil.openOrImport(path, OpenProjectTask {
        // The welcome-screen project is handed over as the project to close when the chosen one
        // opens.
        projectToClose = project
      })
    }
  }
}
