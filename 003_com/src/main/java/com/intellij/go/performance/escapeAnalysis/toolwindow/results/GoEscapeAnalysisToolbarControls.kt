/*
 * Builds the toolbar panel for one results tab, holding a search field, a view switch between the
 * "tree" and "raw" cards, a category filter and grouping toggles. The view and grouping flags are
 * kept in this panel, but the category selection lives in GoEscapeAnalysisService per tab content,
 * so the filter label is always read back from the service. Each user change logs usage, passes
 * the new state through the matching callback and then calls onRefresh. Settings-change messages
 * on the project bus also redraw the filter label. The panel must be disposed to close its message
 * bus connection.
 */
package com.intellij.go.performance.escapeAnalysis.toolwindow.results

import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisService
import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisSettingsChangeListener
import com.intellij.go.performance.escapeAnalysis.SETTINGS_CHANGED_TOPIC
import com.intellij.go.performance.escapeAnalysis.categoryNameToEventType
import com.intellij.go.performance.escapeAnalysis.statistics.GoEscapeAnalysisUsageCollector
import com.intellij.go.performance.escapeAnalysis.toolwindow.results.GoEscapeAnalysisTreeBuilder.TreeGrouping
import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.SearchTextField
import com.intellij.ui.content.Content
import com.intellij.util.Alarm
import com.intellij.util.messages.MessageBusConnection
import com.intellij.util.ui.JBUI
import java.awt.CardLayout
import java.awt.Cursor
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.accessibility.AccessibleContext
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import javax.swing.event.DocumentEvent
import org.jetbrains.annotations.Nls

private const val TOOLBAR_CONTROLS_ACCESSIBLE_NAME = "GoEscapeAnalysisToolbarControls"

private const val SEARCH_FIELD_ACCESSIBLE_NAME = "GoEscapeAnalysisSearchField"

private const val FILTER_DROPDOWN_ACCESSIBLE_NAME = "GoEscapeAnalysisFilterDropDown"

private const val VIEW_DROPDOWN_ACCESSIBLE_NAME = "GoEscapeAnalysisViewDropDown"

private const val GROUPING_DROPDOWN_ACCESSIBLE_NAME = "GoEscapeAnalysisGroupingDropDown"

private const val SEARCH_DEBOUNCE_MS = 250

/**
 * Compact toolbar panel shown at the top of an escape analysis results tab.
 *
 * ```
 * ┌────────────┬──────────────┬───────────────┬──────────────┐
 * │ [ search ] │ [View: Tree] │ [Filter: …]   │ [Group: …]   │
 * └────────────┴──────────────┴───────────────┴──────────────┘
 * ```
 *
 * The filter label is updated when the escape analysis settings change (via
 * [com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisSettingsChangeListener]).
 */
class GoEscapeAnalysisToolbarControls(
  private val project: Project,
  private val tabContent: Content,
  /** All category names that can appear in the filter popup list. */
  private val allCategories: List<String>,
  /** Initial view label ("Tree" or "Console"). */
  initialView: String,
  /** Layout switching between the "tree" and "raw" cards. */
  private val cardLayout: CardLayout,
  private val cardPanel: JPanel,
  /** Called after the user changes the grouping toggles. */
  private val onGroupingChanged: (TreeGrouping) -> Unit,
  /** Called when search text changes (with trimmed query). */
  private val onSearchChanged: (String) -> Unit,
  /** Called to trigger a UI refresh after filter / search state changes. */
  private val onRefresh: () -> Unit,
) : JPanel(FlowLayout(FlowLayout.LEFT, JBUI.scale(4), 0)), Disposable {

  /**
   * This connection belongs to the panel and is closed only in dispose; until then the settings
   * listener keeps firing and holds the filter label.
   */
  private val settingsConnection: MessageBusConnection = project.messageBus.connect()
  /**
   * Search requests run on the Swing thread, and this panel is the alarm's parent disposable.
   */
  private val searchAlarm = Alarm(Alarm.ThreadToUse.SWING_THREAD, this)

  /**
   * Holds the displayed label text, not a key, and is compared with the bundle labels in
   * createViewDropDown. A check mark shows in the popup only when initialView equals one of those
   * labels.
   */
  @NlsSafe
  private var currentView = initialView

  /**
   * Both flags start true, which deriveGrouping maps to ALL; onGroupingChanged is not called
   * during construction.
   */
  private var groupByScope = true
  private var groupByCategory = true

  init {
    val searchField = SearchTextField(false).apply {
      accessibleContext?.accessibleName = "GoEscapeAnalysisSearchField"
      textEditor.emptyText.text = GoPerformanceBundle.message("go.escape.analysis.results.search.placeholder")
      preferredSize = Dimension(JBUI.scale(200), preferredSize.height)
      addDocumentListener(object : DocumentAdapter() {
        override fun textChanged(e: DocumentEvent) {
          // Trimming turns a whitespace-only query into an empty one, so it is not counted as a
          // search.
          val query = text.trim()
          // Debounce: each keystroke cancels the pending request and schedules a new one 250 ms
          // later. Typing "alloc" quickly therefore runs the callbacks once, with "alloc". The
          // query is captured when the key is typed.
          searchAlarm.cancelAllRequests()
          searchAlarm.addRequest(
            {
              // Usage is recorded only for non-empty queries, but clearing the field still passes
              // "" on and refreshes.
              if (query.isNotEmpty()) {
                GoEscapeAnalysisUsageCollector.triggerSearchUsed(project)
              }
              onSearchChanged(query)
              onRefresh()
            },
            250,
          )
        }
      })
    }

    val filterLink = createFilterDropDown()
    filterLink.accessibleContext?.accessibleName = "GoEscapeAnalysisFilterDropDown"

    val viewLink = createViewDropDown()
    viewLink.accessibleContext?.accessibleName = "GoEscapeAnalysisViewDropDown"

    val groupingLink = createGroupingDropDown()
    groupingLink.accessibleContext?.accessibleName = "GoEscapeAnalysisGroupingDropDown"

    // The category selection can change outside this panel, so the label is recomputed from the
    // service and the view is refreshed.
    settingsConnection.subscribe(
      SETTINGS_CHANGED_TOPIC,
      GoEscapeAnalysisSettingsChangeListener {
        filterLink.text = filterLinkText()
        onRefresh()
      },
    )

    // With the left-aligned FlowLayout, the order of these calls is the on-screen order: search,
    // view, filter, group.
    add(searchField)
    add(createLabeledDropDown(GoPerformanceBundle.message("go.escape.analysis.results.view.label"), viewLink))
    add(createLabeledDropDown(GoPerformanceBundle.message("go.escape.analysis.results.filter.label"), filterLink))
    add(createLabeledDropDown(GoPerformanceBundle.message("go.escape.analysis.results.group.label"), groupingLink))
  }

  /**
   * The accessible name is set again on every access.
   */
  override fun getAccessibleContext(): AccessibleContext =
    super.getAccessibleContext().apply {
      accessibleName = "GoEscapeAnalysisToolbarControls"
    }

  /**
   * Only the message bus connection is closed here; the search alarm was registered with this
   * panel as its parent.
   */
  override fun dispose() {
    Disposer.dispose(settingsConnection)
  }

  /** Returns the runtime-enabled category set for this tab. */
  private fun selectedCategories(): Set<String> {
    // The selection is stored in the service for each tab content, so each tab filters on its own
    // and changes made elsewhere show here.
    val service = project.service<GoEscapeAnalysisService>()
    return service.getEnabledCategories(tabContent)
  }

  /** Builds the filter dropdown's label text from the current category selection. */
  @NlsSafe
  private fun filterLinkText(): String {
    // Only set sizes are compared. With 5 categories: all 5 selected gives the "all" text and none
    // gives the "none" text. {"inline","heap"} sorts to "heap" first and is passed with a count of
    // 1 to the "and more" message. A single selection shows its own name.
    val selected = selectedCategories()
    return when {
      selected.size == allCategories.size ->
        GoPerformanceBundle.message("go.escape.analysis.editor.filter.all")

      selected.isEmpty() ->
        GoPerformanceBundle.message("go.escape.analysis.editor.filter.none")

      else -> {
        val sorted = selected.sorted()
        val first = sorted.first()
        if (sorted.size == 1) {
          first
        }
        else {
          GoPerformanceBundle.message("go.escape.analysis.editor.filter.and.more", first, sorted.size - 1)
        }
      }
    }
  }

  // ── Filter dropdown ─────────────────────────────────────────────────────────

  private fun createFilterDropDown(): JLabel =
    createPopupDropDown(filterLinkText()) { link ->
      val group = DefaultActionGroup().apply {
        // One toggle per category. Its checked state is read from the service each time the popup
        // asks, so no local copy can fall out of step.
        for (cat in allCategories) {
          add(object : ToggleAction(cat), DumbAware {
            override fun isSelected(e: AnActionEvent) = selectedCategories().contains(cat)

            // The service is updated before the label is recomputed, so the label reflects the new
            // state; the refresh comes last.
            override fun setSelected(e: AnActionEvent, state: Boolean) {
              GoEscapeAnalysisUsageCollector.triggerFilterCategoriesChanged(
                project,
                GoEscapeAnalysisUsageCollector.Place.TOOL_WINDOW,
                categoryNameToEventType(cat),
                state,
              )
              project.service<GoEscapeAnalysisService>().toggleCategory(tabContent, cat, state)
              link.text = filterLinkText()
              onRefresh()
            }

            // Updates run on the EDT because isSelected reads the service and the actions change
            // Swing labels.
            override fun getActionUpdateThread() = ActionUpdateThread.EDT
          })
        }
      }
      showPopup(group, link)
    }

  // ── View dropdown ───────────────────────────────────────────────────────────

  @NlsSafe
  private fun createViewDropDown(): JLabel {
    val treeLabel = GoPerformanceBundle.message("go.escape.analysis.results.view.tree")
    val consoleLabel = GoPerformanceBundle.message("go.escape.analysis.results.view.console")
    // The action group is rebuilt on every click, and the label starts with the initial view text.
    return createPopupDropDown(currentView) { link ->
      val group = DefaultActionGroup().apply {
        for (option in listOf(treeLabel, consoleLabel)) {
          add(object : ToggleAction(option), DumbAware {
            override fun isSelected(e: AnActionEvent) = currentView == option

            override fun setSelected(e: AnActionEvent, state: Boolean) {
              // Behaves like a radio button: unchecking the current option does nothing, so one
              // view always stays chosen.
              if (!state) return

              currentView = option
              link.text = option
              GoEscapeAnalysisUsageCollector.triggerViewChanged(
                project,
                if (option == treeLabel) GoEscapeAnalysisUsageCollector.View.TREE else GoEscapeAnalysisUsageCollector.View.CONSOLE,
              )
              // The card names "tree" and "raw" must match the names cardPanel's cards were added
              // under. Switching views does not call onRefresh.
              cardLayout.show(cardPanel, if (option == treeLabel) "tree" else "raw")
            }

            override fun getActionUpdateThread() = ActionUpdateThread.EDT
          })
        }
      }
      showPopup(group, link)
    }
  }

  // ── Grouping dropdown ───────────────────────────────────────────────────────

  private fun createGroupingDropDown(): JLabel {
    val functionLabel = GoPerformanceBundle.message("go.escape.analysis.results.group.function")
    val categoryLabel = GoPerformanceBundle.message("go.escape.analysis.results.group.category")
    return createPopupDropDown(groupingLinkText(functionLabel, categoryLabel)) { link ->
      val group = DefaultActionGroup().apply {
        // The two toggles are independent, so both may be on or both off.
        add(object : ToggleAction(functionLabel), DumbAware {
          override fun isSelected(e: AnActionEvent) = groupByScope

          override fun setSelected(e: AnActionEvent, state: Boolean) {
            groupByScope = state
            GoEscapeAnalysisUsageCollector.triggerGroupingChanged(
              project,
              GoEscapeAnalysisUsageCollector.Grouping.FUNCTION,
              state,
            )
            // The grouping is derived after the flag changes, so the callback sees the new
            // combination before the label and the refresh.
            onGroupingChanged(deriveGrouping())
            link.text = groupingLinkText(functionLabel, categoryLabel)
            onRefresh()
          }

          override fun getActionUpdateThread() = ActionUpdateThread.EDT
        })
        add(object : ToggleAction(categoryLabel), DumbAware {
          override fun isSelected(e: AnActionEvent) = groupByCategory

          override fun setSelected(e: AnActionEvent, state: Boolean) {
            groupByCategory = state
            GoEscapeAnalysisUsageCollector.triggerGroupingChanged(
              project,
              GoEscapeAnalysisUsageCollector.Grouping.CATEGORY,
              state,
            )
            onGroupingChanged(deriveGrouping())
            link.text = groupingLinkText(functionLabel, categoryLabel)
            onRefresh()
          }

          override fun getActionUpdateThread() = ActionUpdateThread.EDT
        })
      }
      showPopup(group, link)
    }
  }

  /** Maps the two grouping toggle states to a [TreeGrouping] enum value. */
  internal fun deriveGrouping(): TreeGrouping = when {
    groupByScope && groupByCategory -> TreeGrouping.ALL
    groupByScope -> TreeGrouping.BY_SCOPE
    groupByCategory -> TreeGrouping.BY_CATEGORY
    else -> TreeGrouping.NONE
  }

  // ── Shared helpers ──────────────────────────────────────────────────────────

  private fun createPopupDropDown(@NlsSafe initialText: String, onClick: (JLabel) -> Unit): JLabel {
    // Drop-down triangle icon marks the label as a popup selector
    val label = JLabel(initialText).apply {
      icon = AllIcons.General.LinkDropTriangle
      horizontalTextPosition = SwingConstants.LEADING
      iconTextGap = JBUI.scale(1)
      foreground = JBUI.CurrentTheme.Label.foreground()
      cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
      addMouseListener(object : MouseAdapter() {
        // this@apply is the JLabel being built, not the listener.
        override fun mouseClicked(e: MouseEvent) = onClick(this@apply)
      })
    }
    return label
  }

  /**
   * The data context comes from the label, so the actions see data from its component tree. Speed
   * search is enabled, and disabled actions are still shown.
   */
  private fun showPopup(group: DefaultActionGroup, component: JLabel) {
    JBPopupFactory.getInstance()
      .createActionGroupPopup(
        null,
        group,
        DataManager.getInstance().getDataContext(component),
        JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
        true,
      )
      .showUnderneathOf(component)
  }

  /**
   * Wraps [valueLabel] with a small static [prefix] label ("View:", "Filter:", "Group:").
   *
   * The entire composite is hover-aware: the prefix changes from muted to full-strength
   * foreground on mouse-enter so the whole control lights / dims as a unit.
   * Clicks on the prefix are forwarded to [valueLabel].
   */
  private fun createLabeledDropDown(@Nls prefix: String, valueLabel: JLabel): JPanel {
    val prefixLabel = JLabel(prefix).apply {
      foreground = JBUI.CurrentTheme.Label.disabledForeground()
    }
    val hoverListener = object : MouseAdapter() {
      override fun mouseEntered(e: MouseEvent) {
        prefixLabel.foreground = JBUI.CurrentTheme.Label.foreground()
      }

      override fun mouseExited(e: MouseEvent) {
        prefixLabel.foreground = JBUI.CurrentTheme.Label.disabledForeground()
      }
    }
    // Each child receives its own enter and exit events, so the same colour switch is attached to
    // the panel, the value label and the prefix.
    return JPanel().apply {
      layout = BoxLayout(this, BoxLayout.X_AXIS)
      isOpaque = false
      add(prefixLabel)
      add(Box.createHorizontalStrut(JBUI.scale(4)))
      add(valueLabel)
      addMouseListener(hoverListener)
      valueLabel.addMouseListener(hoverListener)
      prefixLabel.addMouseListener(object : MouseAdapter() {
        // Forwarding the click makes the prefix open the same popup as the value label.
        override fun mouseClicked(e: MouseEvent) = valueLabel.dispatchEvent(e)
        override fun mouseEntered(e: MouseEvent) {
          prefixLabel.foreground = JBUI.CurrentTheme.Label.foreground()
        }
        override fun mouseExited(e: MouseEvent) {
          prefixLabel.foreground = JBUI.CurrentTheme.Label.disabledForeground()
        }
      })
    }
  }

  /** Returns a human-readable label for the current grouping combination. */
  @NlsSafe
  private fun groupingLinkText(functionLabel: String, categoryLabel: String): String = when {
    // With both toggles on, the function label is passed with a count of 1 to the "and more"
    // message, in the same style as the filter label.
    groupByScope && groupByCategory ->
      GoPerformanceBundle.message("go.escape.analysis.results.group.and.more", functionLabel, 1)

    groupByScope -> functionLabel
    groupByCategory -> categoryLabel
    else -> GoPerformanceBundle.message("go.escape.analysis.results.group.none")
  }
}
