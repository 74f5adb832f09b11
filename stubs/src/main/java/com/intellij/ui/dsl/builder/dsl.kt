// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.dsl.builder

import com.intellij.ui.components.ActionLink
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.dsl.gridLayout.UnscaledGapsY
import com.intellij.ui.layout.ComponentPredicate
import java.awt.Component
import java.awt.FlowLayout
import java.awt.event.ActionEvent
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JPanel

/** Horizontal placement of a cell in its row. */
sealed class AlignX(val alignment: Float) {
  object LEFT : AlignX(Component.LEFT_ALIGNMENT)
  object CENTER : AlignX(Component.CENTER_ALIGNMENT)
  object RIGHT : AlignX(Component.RIGHT_ALIGNMENT)
}

interface SpacingConfiguration {
  val verticalGap: Int
}

/** No gaps between rows. */
open class EmptySpacingConfiguration : SpacingConfiguration {
  override val verticalGap: Int = 0
}

/** The panel a [panel] block builds. */
class DialogPanel : JPanel()

/** The top-level builder: rows stacked vertically. */
fun panel(init: Panel.() -> Unit): DialogPanel {
  val dialogPanel = DialogPanel()
  Panel(dialogPanel).init()
  return dialogPanel
}

/** Rows stacked vertically in [component]. */
class Panel internal constructor(val component: JPanel) {
  private var spacing: SpacingConfiguration? = null

  init {
    component.layout = BoxLayout(component, BoxLayout.Y_AXIS)
    component.isOpaque = false
  }

  fun row(init: Row.() -> Unit): Row {
    val row = Row(JPanel(FlowLayout(FlowLayout.CENTER, 0, spacing?.verticalGap ?: 2)))
    component.add(row.component)
    row.init()
    return row
  }

  fun panel(init: Panel.() -> Unit): Panel {
    val child = Panel(JPanel())
    child.spacing = spacing
    component.add(child.component)
    child.init()
    return child
  }

  fun customizeSpacingConfiguration(spacingConfiguration: SpacingConfiguration, init: Panel.() -> Unit) {
    val previous = spacing
    spacing = spacingConfiguration
    init()
    spacing = previous
  }

  fun customize(gaps: UnscaledGaps): Panel = apply {
    component.border = BorderFactory.createEmptyBorder(gaps.top, gaps.left, gaps.bottom, gaps.right)
  }
}

/** One line of cells. */
class Row internal constructor(val component: JPanel) {
  init {
    component.isOpaque = false
  }

  private fun <T : JComponent> cell(component: T): Cell<T> {
    this.component.add(component)
    return Cell(component)
  }

  fun label(text: String): Cell<JLabel> = cell(JLabel(text))

  /** A grey comment; HTML, wrapped at [maxLineLength] characters. */
  fun comment(text: String, maxLineLength: Int = 70): Cell<JEditorPane> =
    cell(JEditorPane("text/html", "<html><body style='width: ${maxLineLength * 6}px'>$text</body></html>").apply {
      isEditable = false
      isOpaque = false
    })

  fun link(text: String, action: (ActionEvent) -> Unit): Cell<ActionLink> = cell(ActionLink(text, action))

  fun panel(init: Panel.() -> Unit): Panel {
    val child = Panel(JPanel())
    component.add(child.component)
    child.init()
    return child
  }

  /** Lets the row take the spare height of its panel. */
  fun resizableRow(): Row = apply { component.maximumSize = java.awt.Dimension(Int.MAX_VALUE, Int.MAX_VALUE) }

  fun customize(gaps: UnscaledGapsY): Row = apply {
    component.border = BorderFactory.createEmptyBorder(gaps.top, 0, gaps.bottom, 0)
  }

  /** Shows the row only while [predicate] holds. */
  fun visibleIf(predicate: ComponentPredicate): Row = apply {
    component.isVisible = predicate()
    predicate.addListener { component.isVisible = it }
  }
}

/** One component of a row. */
class Cell<T : JComponent> internal constructor(val component: T) {
  fun applyToComponent(task: T.() -> Unit): Cell<T> = apply { component.task() }

  fun align(align: AlignX): Cell<T> = apply { component.alignmentX = align.alignment }

  fun customize(gaps: UnscaledGaps): Cell<T> = apply {
    component.border = BorderFactory.createCompoundBorder(
      BorderFactory.createEmptyBorder(gaps.top, gaps.left, gaps.bottom, gaps.right), component.border)
  }
}
