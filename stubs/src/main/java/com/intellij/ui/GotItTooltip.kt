// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.util.Disposer
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Point
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JPopupMenu

/** A tip shown once: after "got it" (or the button) the same id is not shown again. */
class GotItTooltip(private val id: String, private val text: String, parentDisposable: Disposable) : Disposable {
  private var header: String? = null
  private var buttonLabel = "Got It"
  private var secondaryButton: String? = null
  private var gotItAction: () -> Unit = {}
  private var position = Balloon.Position.below
  private var popup: JPopupMenu? = null

  init {
    Disposer.register(parentDisposable, this)
  }

  fun canShow(): Boolean = id !in shown

  fun gotIt() {
    shown.add(id)
  }

  fun withHeader(header: String): GotItTooltip = apply { this.header = header }

  fun withButtonLabel(label: String): GotItTooltip = apply { buttonLabel = label }

  fun withSecondaryButton(label: String): GotItTooltip = apply { secondaryButton = label }

  fun withGotItButtonAction(action: () -> Unit): GotItTooltip = apply { gotItAction = action }

  /**
   * Here show never reads the stored position; the platform places the balloon on that side.
   */
  fun withPosition(position: Balloon.Position): GotItTooltip = apply { this.position = position }

  /** Shows the tip at the point [pointProvider] gives in [component]. */
  fun show(component: JComponent, pointProvider: (Component, Balloon?) -> Point) {
    val panel = JPanel(BorderLayout())
    header?.let { panel.add(JLabel(it), BorderLayout.NORTH) }
    panel.add(JLabel("<html>$text</html>"), BorderLayout.CENTER)
    val buttons = JPanel()
    buttons.add(JButton(buttonLabel).apply { addActionListener { gotIt(); gotItAction(); Disposer.dispose(this@GotItTooltip) } })
    secondaryButton?.let { label -> buttons.add(JButton(label).apply { addActionListener { gotIt(); Disposer.dispose(this@GotItTooltip) } }) }
    panel.add(buttons, BorderLayout.SOUTH)
    val point = pointProvider(component, null)
    popup = JPopupMenu().apply { add(panel); show(component, point.x, point.y) }
  }

  override fun dispose() {
    popup?.isVisible = false
  }

  private companion object {
    /**
     * Ids marked here last only while the process runs; the platform keeps them in persisted
     * properties, so a dismissed tip stays hidden after a restart.
     */
    val shown: MutableSet<String> = ConcurrentHashMap.newKeySet()
  }
}
