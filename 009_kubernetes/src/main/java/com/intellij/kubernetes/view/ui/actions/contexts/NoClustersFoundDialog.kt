/*
 * Builds and shows a borderless modal info dialog for when no Kubernetes clusters are found. It
 * offers external links for setting up a local cluster and three in-dialog actions for adding one.
 * Rows are stacked in a vertical BoxLayout column, and every row below the title is indented by
 * the icon width plus a gap, so the text lines up under the title. Each action link stores its
 * callback in one shared PendingActionHolder and disposes the enclosing window. After the blocking
 * show() returns, the suspend function returns whatever callback the holder then has, for the
 * caller to run. Usage events are logged on show, on each link click and on the OK button.
 */
package com.intellij.kubernetes.view.ui.actions.contexts

import com.intellij.ide.BrowserUtil
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.Messages
import com.intellij.ui.PopupBorder
import com.intellij.ui.WindowRoundedCornersManager
import com.intellij.ui.components.ActionLink
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.WrapLayout
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Window
import javax.swing.Action
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JRootPane
import javax.swing.border.Border
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Empty border, in pixels, around the dialog's content pane.
 */
private const val DIALOG_MARGIN = 20
/**
 * Preferred width of the message panel and the dialog's starting width.
 */
private const val DIALOG_WIDTH = 478
/**
 * Lowest width the message panel reports and is clamped to.
 */
private const val DIALOG_MIN_WIDTH = 320

/**
 * A BoxLayout column caps children at their maximum size, so an unbounded maximum lets each row
 * stretch to the column's full width.
 */
private fun JComponent.setFullWidthMaximumSize() {
  maximumSize = Dimension(Int.MAX_VALUE, Int.MAX_VALUE)
}

/**
 * Walks up the parent chain to the first Window and disposes it, which ends the modal show. If the
 * component sits in no Window, nothing happens.
 */
private fun closeDialog(component: Component) {
  var c: Component? = component
  while (c != null) {
    if (c is Window) {
      c.dispose()
      return
    }
    c = c.parent
  }
}

/**
 * Links take no keyboard focus and paint no focus ring.
 */
private fun styleActionLink(link: ActionLink) {
  link.isFocusable = false
  link.isFocusPainted = false
}

/**
 * Runs on the EDT because it builds Swing components. It returns only after the modal dialog has
 * closed.
 */
suspend fun showNoClustersFoundDialog(
  project: Project,
  onAddFromDefault: suspend () -> Unit,
  onAddFromCustom: suspend () -> Unit,
  onPasteContent: suspend () -> Unit
): (suspend () -> Unit)? =
  withContext(Dispatchers.EDT) {
    KubernetesUsageTriggerCollector.NO_CLUSTER_FOUND_DIALOG_EVENT.log(project, "no-cluster.show")

    // Shared by the three action links, so the last one clicked decides the result. A click also
    // closes the dialog, so in practice at most one is recorded.
    val pendingAction = PendingActionHolder()

    val rowGap = JBUI.scale(2)
    val iconTitleGap = JBUI.scale(12)

    val contentColumn = JPanel().apply {
      layout = BoxLayout(this, BoxLayout.Y_AXIS)
      isOpaque = false
      setFullWidthMaximumSize()
    }

    val titleRow = createTitleRow(iconTitleGap)
      .apply { setFullWidthMaximumSize() }
    contentColumn.add(titleRow)

    // Depends on createTitleRow adding the icon label as component 0. For example, a 32-pixel icon
    // and a 12-pixel gap give an inset of 44, aligning the rows below with the title text.
    val iconLabelWidth = (titleRow.getComponent(0) as JLabel).preferredSize.width
    val contentLeftInset = iconLabelWidth + iconTitleGap

    // Scaled 2-pixel vertical gap between rows.
    contentColumn.add(Box.createVerticalStrut(rowGap))

    val introTextRow = createIntroTextRow(contentLeftInset)
      .apply { setFullWidthMaximumSize() }
    contentColumn.add(introTextRow)

    contentColumn.add(Box.createVerticalStrut(rowGap))

    // The closeDialog lambda lets a link find its window from its own panel.
    val introLinksRow = createIntroLinksRow(project, contentLeftInset, pendingAction, onAddFromDefault) { closeDialog(it) }
      .apply { setFullWidthMaximumSize() }
    contentColumn.add(introLinksRow)

    contentColumn.add(Box.createVerticalStrut(rowGap))

    val youCanAlso = createYouCanAlsoLabel(contentLeftInset)
      .apply { setFullWidthMaximumSize() }
    contentColumn.add(youCanAlso)

    contentColumn.add(Box.createVerticalStrut(rowGap))

    val addFromCustomRow = createAddFromCustomRow(project, contentLeftInset, pendingAction, onAddFromCustom) { closeDialog(it) }
      .apply { setFullWidthMaximumSize() }
    contentColumn.add(addFromCustomRow)

    contentColumn.add(Box.createVerticalStrut(rowGap))

    val pasteContentRow = createPasteContentRow(project, contentLeftInset, pendingAction, onPasteContent) { closeDialog(it) }
      .apply { setFullWidthMaximumSize() }
    contentColumn.add(pasteContentRow)

    val messagePanel = createMessagePanel(contentColumn)

    val dialog = createDialog(project, messagePanel)

    // Blocks until the window is disposed, either by OK or by an action link; only then is the
    // holder read.
    dialog.show()
    pendingAction.action
  }

/**
 * Lays out the information icon, a fixed gap and the title in one left-aligned row with no
 * FlowLayout gaps.
 */
private fun createTitleRow(iconTitleGap: Int): JPanel {
  val icon = Messages.getInformationIcon()
  val iconLabel = JLabel(icon)
  val titleLabel = JLabel(message("action.Kubernetes.AddContext.noClustersFound.title"))
    .apply { font = JBFont.h4() }
  return JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)).apply {
    isOpaque = false
    add(iconLabel)
    add(Box.createHorizontalStrut(iconTitleGap))
    add(titleLabel)
    alignmentX = Component.LEFT_ALIGNMENT
  }
}

private fun createIntroTextRow(contentLeftInset: Int): JPanel {
  return JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)).apply {
    isOpaque = false
    // Indents the text under the title and adds a small extra gap below it.
    border = JBUI.Borders.empty(0, contentLeftInset, JBUI.scale(2), 0)
    add(JLabel(message("action.Kubernetes.AddContext.noClustersFound.intro")))
    alignmentX = Component.LEFT_ALIGNMENT
  }
}

private fun createIntroLinksRow(
  project: Project,
  contentLeftInset: Int,
  pendingAction: PendingActionHolder,
  onAddFromDefault: suspend () -> Unit,
  closeDialog: (Component) -> Unit
): JPanel {
  // WrapLayout lets this sentence, built from separate labels and links, break onto more lines
  // when the panel is narrower than its content.
  val panel = JPanel(WrapLayout(FlowLayout.LEFT, 0, 0)).apply {
    isOpaque = false
    border = JBUI.Borders.emptyLeft(contentLeftInset)
  }
  message("action.Kubernetes.AddContext.noClustersFound.minikube").let { text ->
    ActionLink(text) {
      KubernetesUsageTriggerCollector.NO_CLUSTER_FOUND_DIALOG_EVENT.log(project, "no-cluster.minikube-link")
      // Opens the external page only; the dialog stays open and the pending action is unchanged.
      BrowserUtil.browse("https://minikube.sigs.k8s.io/docs/start/")
    }.also { link ->
      link.setExternalLinkIcon()
      styleActionLink(link)
      panel.add(link)
    }
  }
  // Keep the label from shrinking below its preferred size
  panel.add(JLabel(message("action.Kubernetes.AddContext.noClustersFound.or")).also { it.minimumSize = it.preferredSize })
  message("action.Kubernetes.AddContext.noClustersFound.dockerDesktop").let { text ->
    ActionLink(text) {
      KubernetesUsageTriggerCollector.NO_CLUSTER_FOUND_DIALOG_EVENT.log(project, "no-cluster.docker-desktop-link")
      BrowserUtil.browse("https://docs.docker.com/get-docker/")
    }.also { link ->
      link.setExternalLinkIcon()
      styleActionLink(link)
      // Pins the link's minimum size to its preferred size so wrapping does not squeeze it.
      link.minimumSize = link.preferredSize
      panel.add(link)
    }
  }
  panel.add(JLabel(message("action.Kubernetes.AddContext.noClustersFound.then")))
  ActionLink(message("action.Kubernetes.AddContext.noClustersFound.addFromDefault")) {
    KubernetesUsageTriggerCollector.NO_CLUSTER_FOUND_DIALOG_EVENT.log(project, "no-cluster.add-from-default-action")
    // The callback is stored, not run; it is returned from showNoClustersFoundDialog once the
    // dialog has closed.
    pendingAction.action = { onAddFromDefault() }
    // Starts the walk from the panel, which sits inside the dialog window.
    closeDialog(panel)
  }.also { link ->
    styleActionLink(link)
    panel.add(link)
  }
  panel.add(JLabel(message("action.Kubernetes.AddContext.noClustersFound.introEnd")))
  panel.alignmentX = Component.LEFT_ALIGNMENT
  return panel
}

private fun createYouCanAlsoLabel(contentLeftInset: Int): JLabel {
  return JLabel(message("action.Kubernetes.AddContext.noClustersFound.youCanAlso")).apply {
    border = JBUI.Borders.emptyLeft(contentLeftInset)
    alignmentX = Component.LEFT_ALIGNMENT
  }
}

private fun createAddFromCustomRow(
  project: Project,
  contentLeftInset: Int,
  pendingAction: PendingActionHolder,
  onAddFromCustom: suspend () -> Unit,
  closeDialog: (Component) -> Unit
): JPanel {
  val panel = JPanel(WrapLayout(FlowLayout.LEFT, 0, 0)).apply {
    isOpaque = false
    border = JBUI.Borders.emptyLeft(contentLeftInset)
    // The prefix goes first so the link follows it in reading order.
    add(JLabel(message("action.Kubernetes.AddContext.noClustersFound.bullet1Prefix")))
  }
  ActionLink(message("action.Kubernetes.AddContext.noClustersFound.addFromCustom")) {
    KubernetesUsageTriggerCollector.NO_CLUSTER_FOUND_DIALOG_EVENT.log(project, "no-cluster.add-from-custom-action")
    pendingAction.action = { onAddFromCustom() }
    closeDialog(panel)
  }.also { link ->
    styleActionLink(link)
    panel.add(link)
  }
  // The suffix is added as two labels so WrapLayout can break the line between them.
  panel.add(JLabel(message("action.Kubernetes.AddContext.noClustersFound.bullet1SuffixPart1")))
  panel.add(JLabel(message("action.Kubernetes.AddContext.noClustersFound.bullet1SuffixPart2")))
  panel.alignmentX = Component.LEFT_ALIGNMENT
  return panel
}

private fun createPasteContentRow(
  project: Project,
  contentLeftInset: Int,
  pendingAction: PendingActionHolder,
  onPasteContent: suspend () -> Unit,
  closeDialog: (Component) -> Unit
): JPanel {
  val panel = JPanel(WrapLayout(FlowLayout.LEFT, 0, 0)).apply {
    isOpaque = false
    border = JBUI.Borders.emptyLeft(contentLeftInset)
    add(JLabel(message("action.Kubernetes.AddContext.noClustersFound.bullet2Prefix")))
  }
  ActionLink(message("action.Kubernetes.AddContext.noClustersFound.pasteContent")) {
    KubernetesUsageTriggerCollector.NO_CLUSTER_FOUND_DIALOG_EVENT.log(project, "no-cluster.paste-kubeconfig-action")
    // Same pattern as the other action links: record the callback, then close.
    pendingAction.action = { onPasteContent() }
    closeDialog(panel)
  }.also { link ->
    styleActionLink(link)
    panel.add(link)
  }
  panel.add(JLabel(message("action.Kubernetes.AddContext.noClustersFound.bullet2Suffix")))
  panel.alignmentX = Component.LEFT_ALIGNMENT
  return panel
}

/**
 * Wraps the content column in a panel whose width follows the parent but stays between the min and
 * max constants.
 */
private fun createMessagePanel(contentColumn: JPanel): JPanel {
  val layout = BorderLayout(0, 0)
  val panel = object : JPanel(layout) {
    override fun getPreferredSize(): Dimension {
      val base = super.getPreferredSize()
      // Prefer DIALOG_WIDTH, but follow the parent's width clamped to DIALOG_MIN_WIDTH..DIALOG_WIDTH
      val parentCompo = parent
      // For example, parent width 600 gives min(478, max(320, 600)) = 478; 400 gives 400; 250
      // gives 320. A parent width of 0 before layout gives 478.
      val targetWidth = if (parentCompo != null && parentCompo.width > 0) {
        minOf(DIALOG_WIDTH, maxOf(DIALOG_MIN_WIDTH, parentCompo.width))
      } else {
        DIALOG_WIDTH
      }
      return Dimension(targetWidth, base.height)
    }

    // Minimum width is fixed at DIALOG_MIN_WIDTH; the height still comes from the layout.
    override fun getMinimumSize(): Dimension = Dimension(DIALOG_MIN_WIDTH, super.getMinimumSize().height)
  }
  panel.isOpaque = false
  panel.add(contentColumn, BorderLayout.CENTER)
  return panel
}

private fun createDialog(project: Project, messagePanel: JPanel): DialogWrapper {
  val dialog = object : DialogWrapper(project, null, true, DialogWrapper.IdeModalityType.IDE, true, false) {
    init {
      // Replaces the window title bar with a popup-style border and rounded corners, and fixes the
      // size.
      setUndecorated(true)
      init()
      rootPane.windowDecorationStyle = JRootPane.NONE
      rootPane.border = PopupBorder.Factory.create(true, true)
      WindowRoundedCornersManager.configure(this)
      isResizable = false
    }

    override fun createCenterPanel(): JComponent = messagePanel

    // Only an OK button. Closing with it leaves the pending action as it was.
    override fun createActions(): Array<Action> = arrayOf(okAction)

    override fun createContentPaneBorder(): Border? = JBUI.Borders.empty(DIALOG_MARGIN)

    // Starts at DIALOG_WIDTH to match the message panel's preferred width.
    override fun getInitialSize(): Dimension = Dimension(DIALOG_WIDTH, 0)

    override fun doOKAction() {
      // Logged before super closes the dialog.
      KubernetesUsageTriggerCollector.NO_CLUSTER_FOUND_DIALOG_EVENT.log(project, "no-cluster.close-ok-button")
      super.doOKAction()
    }
  }
  return dialog
}
