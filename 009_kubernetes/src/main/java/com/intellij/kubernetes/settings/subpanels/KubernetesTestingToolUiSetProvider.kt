/*
 * Builds one settings row for a Kubernetes tool, with a test button, a spinner, a status icon and
 * an HTML result label, and drives them through a test flow and an install flow. installInto must
 * run first, because it creates the lateinit components that every other method touches. Clicking
 * the button runs the suspend test under modal progress, blocking the event thread, and then shows
 * success, a warning, or a not-found message. When there is no result, the label also offers an
 * install link. Every result update queues a check of whether the label has wrapped, and that
 * check switches the row's vertical alignment.
 */
package com.intellij.kubernetes.settings.subpanels

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.text.StringUtil
import com.intellij.platform.ide.progress.ModalTaskOwner
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.MAX_LINE_LENGTH_NO_WRAP
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.impl.DslComponentPropertyInternal
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.AsyncProcessIcon
import kotlinx.coroutines.CoroutineScope
import java.awt.Container
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JEditorPane
import javax.swing.SwingUtilities
import javax.swing.event.HyperlinkEvent

/**
 * The listener compares event.description against this value to tell that the install link was
 * clicked.
 */
private const val INSTALL_LINK_HREF = "install"

internal class KubernetesTestingToolUiSetProvider(
  private val parentDisposable: Disposable,
  private val tool: KubernetesTool,
  private val installAction: ((Boolean) -> Unit) -> Unit,
  private val test: suspend CoroutineScope.() -> String,
) {
  private lateinit var testButton: JButton
  private lateinit var statusIconLabel: JEditorPane
  private lateinit var resultLabel: JEditorPane
  /**
   * Holds the icon currently shown, so setResultText can replace the text and keep the icon.
   */
  private var resultIcon: Icon? = null
  /**
   * Stays hidden until an install starts, and is disposed together with parentDisposable.
   */
  private val spinnerIcon: AsyncProcessIcon = AsyncProcessIcon("KubernetesToolInstallationProgress").apply {
    setVisible(false)
    Disposer.register(parentDisposable, this)
  }
  /**
   * formatResultText and the link listener both read this flag, so it must be set before setResult
   * runs; a click on a link left over in old text is ignored once the flag is cleared.
   */
  private var isInstallLinkVisible: Boolean = false
  /**
   * updateResultComponentsVerticalAlignment flips this when the label height crosses its
   * threshold.
   */
  private var shouldResultComponentsTopAlign: Boolean = false

  fun installInto(row: Row) {
    row.panel {
      row {
        testButton = button(KubernetesBundle.message("KubernetesTestButtonComponent.testButton.text")) { runTest() }
          .align(AlignY.TOP)
          .component
      }
    }.align(AlignY.FILL)

    // This is evaluated once for each cell below, at the time the row is built.
    fun resultComponentsAlignment() = if (shouldResultComponentsTopAlign) AlignY.TOP else AlignY.CENTER

    row.cell(spinnerIcon)
      .align(resultComponentsAlignment())

    statusIconLabel = row.text("", maxLineLength = MAX_LINE_LENGTH_NO_WRAP)
      .align(resultComponentsAlignment())
      .gap(RightGap.SMALL)
      .component

    resultLabel = row.text("") { event ->
      if (event.eventType == HyperlinkEvent.EventType.ACTIVATED && event.description == INSTALL_LINK_HREF && isInstallLinkVisible) {
        runInstall()
      }
    }
      .align(resultComponentsAlignment())
      .resizableColumn()
      .applyToComponent { putClientProperty(DslComponentPropertyInternal.PREFERRED_COLUMNS_LABEL_WORD_WRAP, 20) }
      .component

    // Resizing and first display both change the label's height, so the alignment is checked again
    // on each of them.
    resultLabel.addComponentListener(object : ComponentAdapter() {
      override fun componentResized(event: ComponentEvent) {
        updateResultComponentsVerticalAlignment()
      }

      override fun componentShown(event: ComponentEvent) {
        updateResultComponentsVerticalAlignment()
      }
    })
  }

  /**
   * Every result setter ends up here, which stores the icon, renders both labels as HTML and
   * queues an alignment check.
   */
  private fun setResult(icon: Icon?, text: String) {
    resultIcon = icon
    statusIconLabel.isVisible = icon != null
    statusIconLabel.text = formatIcon(icon)
    resultLabel.text = formatResultText(text)
    // This is deferred with invokeLater so the height is measured only after layout has applied
    // the new text.
    scheduleResultComponentsVerticalAlignmentUpdate()
  }

  /**
   * Maps the four icons this class uses to an icon tag naming the AllIcons field; null or any
   * other icon gives an empty string, which leaves the label blank.
   */
  private fun formatIcon(icon: Icon?): String {
    val iconPath = when (icon) {
      AllIcons.Actions.BuildLoadChanges -> "AllIcons.Actions.BuildLoadChanges"
      AllIcons.General.InspectionsOK -> "AllIcons.General.InspectionsOK"
      AllIcons.General.BalloonWarning -> "AllIcons.General.BalloonWarning"
      AllIcons.General.BalloonError -> "AllIcons.General.BalloonError"
      else -> null
    } ?: return ""

    return "<icon src='$iconPath'>"
  }

  private fun formatResultText(text: String): String {
    // Escaping stops the tool output from being read as markup: "a<b\nc" becomes "a&lt;b<br>c".
    val resultText = StringUtil.escapeXmlEntities(text)
      .replace("\n", "<br>")

    if (!isInstallLinkVisible) {
      return resultText
    }

    val installText = StringUtil.escapeXmlEntities(KubernetesBundle.message("KubernetesTestButtonComponent.installButton.text"))
    return "$resultText <a href='$INSTALL_LINK_HREF'>$installText</a>"
  }

  private fun clearResultIcon() {
    resultIcon = null
    statusIconLabel.isVisible = false
    statusIconLabel.text = ""
  }

  private fun setResultText(text: String) {
    setResult(resultIcon, text)
  }

  private fun setResultWithoutIcon(text: String) {
    clearResultIcon()
    setResultText(text)
  }

  private fun setResultWithIcon(icon: Icon, text: String) {
    setResult(icon, text)
  }

  private fun scheduleResultComponentsVerticalAlignmentUpdate() {
    SwingUtilities.invokeLater { updateResultComponentsVerticalAlignment() }
  }

  private fun updateResultComponentsVerticalAlignment() {
    // Top-align the result components once the result text spans more than one line
    val multilineResultHeightThreshold = statusIconLabel.size.height * 1.5
    val shouldTopAlign = resultLabel.height > multilineResultHeightThreshold
    // Relayout is skipped when nothing changed, so the resize events a relayout can fire do not
    // start another one.
    if (shouldResultComponentsTopAlign == shouldTopAlign) {
      return
    }

    shouldResultComponentsTopAlign = shouldTopAlign
    redrawDistinctParentsOf(spinnerIcon, statusIconLabel, resultLabel)
  }

  /**
   * These components usually share the row's container, so distinct revalidates each parent only
   * once.
   */
  private fun redrawDistinctParentsOf(vararg components: Container) {
    components
      .mapNotNull { it.parent }
      .distinct()
      .forEach {
        it.revalidate()
        it.repaint()
      }
  }

  private fun runTest() {
    // The button stays disabled until the result is shown, then is enabled again and refocused.
    testButton.isEnabled = false
    isInstallLinkVisible = false
    val progressTitle = KubernetesBundle.message("KubernetesTestButtonComponent.testResultLabel.progressTitle")
    setResultWithIcon(AllIcons.Actions.BuildLoadChanges, progressTitle)

    // A null result offers the install link, with the failure's message when there is one;
    // the warning icon is shown only for real failures, not for cancellation
    var result: String? = null
    var exception: Exception? = null
    try {
      result = runTestBlocking(progressTitle)
    }
    catch (e: Exception) {
      // Cancellation is treated like an empty result: no icon, the not-found text, and the install
      // link.
      exception = if (e !is ProcessCanceledException) e else null
    }

    isInstallLinkVisible = result == null

    // For example, a result "v1.29" shows the OK icon; an exception with message "timeout" shows
    // the warning icon with "timeout" plus the install link; a cancelled test shows the not-found
    // message with no icon.
    val resultText = result ?: exception?.message ?: KubernetesBundle.message("KubernetesTestButtonComponent.testResultLabel.not.found", tool.toolName)
    when {
      result != null -> setResultWithIcon(AllIcons.General.InspectionsOK, resultText)
      exception != null -> setResultWithIcon(AllIcons.General.BalloonWarning, resultText)
      else -> setResultWithoutIcon(resultText)
    }
    testButton.isEnabled = true
    testButton.requestFocus()
  }

  private fun runInstall() {
    isInstallLinkVisible = false
    spinnerIcon.isVisible = true
    setResultWithoutIcon(KubernetesBundle.message("KubernetesTestButtonComponent.testResultLabel.download.progress.title", tool))
    // installAction receives handleInstallationResult as its callback, and the spinner stays
    // visible until that callback runs.
    installAction(::handleInstallationResult)
  }

  private fun handleInstallationResult(success: Boolean) {
    isInstallLinkVisible = false
    spinnerIcon.isVisible = false
    if (success) {
      setResultWithIcon(AllIcons.General.InspectionsOK,
                        KubernetesBundle.message("KubernetesTestButtonComponent.testResultLabel.tool.installed", tool))
    }
    else {
      setResultWithIcon(AllIcons.General.BalloonError,
                        KubernetesBundle.message("KubernetesTestButtonComponent.testResultLabel.tool.not.installed", tool))
    }
  }

  @RequiresEdt
  private fun runTestBlocking(title: String): String? {
    // The test button owns the task, so the modal progress belongs to that button's window.
    val owner = ModalTaskOwner.component(testButton)
    return runWithModalProgressBlocking(owner, title) { test() }
  }
}
