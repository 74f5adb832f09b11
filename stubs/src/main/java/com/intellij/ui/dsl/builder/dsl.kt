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
  object FILL : AlignX(Component.LEFT_ALIGNMENT)
}

interface SpacingConfiguration {
  val verticalGap: Int
}

/** No gaps between rows. */
open class EmptySpacingConfiguration : SpacingConfiguration {
  override val verticalGap: Int = 0
}

/** The panel a [panel] block builds. */
typealias DialogPanel = com.intellij.openapi.ui.DialogPanel

/** The top-level builder: rows stacked vertically. */
fun panel(init: Panel.() -> Unit): DialogPanel {
  val dialogPanel = DialogPanel()
  Panel(dialogPanel).apply { root = dialogPanel }.init()
  return dialogPanel
}

/** Horizontal and vertical placement of a cell. */
sealed class Align {
  object FILL : Align()
}

/** Called when a link of a [Row.text] is clicked. */
fun interface HyperlinkEventAction {
  fun hyperlinkActivated(e: javax.swing.event.HyperlinkEvent)
}

/** Radio buttons whose selected value is bound to a property. */
class ButtonsGroup internal constructor(private val root: DialogPanel?) {
  internal val buttons = ArrayList<Pair<javax.swing.JRadioButton, Any?>>()
  private val group = javax.swing.ButtonGroup()

  internal fun add(button: javax.swing.JRadioButton, value: Any?) {
    group.add(button)
    buttons += button to value
  }

  /** Binds the selected radio button to [prop]. */
  fun <T> bind(prop: MutableProperty<T>, type: Class<T>): ButtonsGroup = bind({ prop.get() }, { prop.set(it) })

  /** Selects the button of [getter]'s value now and on reset; apply hands the selected value to [setter]. */
  fun <T> bind(getter: () -> T, setter: (T) -> Unit): ButtonsGroup = apply {
    val reset = { buttons.firstOrNull { it.second == getter() }?.first?.isSelected = true }
    @Suppress("UNCHECKED_CAST")
    val apply = { buttons.firstOrNull { it.first.isSelected }?.let { setter(it.second as T) } ?: Unit }
    @Suppress("UNCHECKED_CAST")
    val isModified = { buttons.firstOrNull { it.first.isSelected }?.let { it.second as T != getter() } ?: false }
    root?.registerCallbacks(Runnable { apply() }, Runnable { reset() }, isModified)
    reset()
  }
}

/** Rows stacked vertically in [component]. */
class Panel internal constructor(val component: JPanel) {
  private var spacing: SpacingConfiguration? = null
  internal var root: DialogPanel? = null
  internal var buttonsGroup: ButtonsGroup? = null

  init {
    component.layout = BoxLayout(component, BoxLayout.Y_AXIS)
    component.isOpaque = false
  }

  fun row(init: Row.() -> Unit): Row {
    val row = Row(JPanel(FlowLayout(FlowLayout.CENTER, 0, spacing?.verticalGap ?: 2)))
    row.panel = this
    component.add(row.component)
    row.init()
    return row
  }

  /** A row starting with the label [label]. */
  fun row(label: String, init: Row.() -> Unit): Row = row {
    label(label)
    init()
  }

  /** A row of two columns, each filled by its block. */
  fun twoColumnsRow(column1: (Row.() -> Unit)?, column2: (Row.() -> Unit)? = null): Row = row {
    column1?.invoke(this)
    column2?.invoke(this)
  }

  /** A horizontal line between rows. */
  fun separator(): Row = row { cell(javax.swing.JSeparator()) }

  /** Rows whose radio buttons form one group. */
  fun buttonsGroup(init: Panel.() -> Unit): ButtonsGroup {
    val group = ButtonsGroup(root)
    val previous = buttonsGroup
    buttonsGroup = group
    init()
    buttonsGroup = previous
    return group
  }

  fun panel(init: Panel.() -> Unit): Panel {
    val child = Panel(JPanel())
    child.root = root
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

  /** A titled group of rows. */
  fun group(title: String, init: Panel.() -> Unit): Panel =
    panel(init).also { it.component.border = BorderFactory.createTitledBorder(title) }

  fun align(align: AlignY): Panel = apply { component.alignmentY = align.alignment }

  fun customize(gaps: UnscaledGaps): Panel = apply {
    component.border = BorderFactory.createEmptyBorder(gaps.top, gaps.left, gaps.bottom, gaps.right)
  }
}

/** One line of cells. */
class Row internal constructor(val component: JPanel) {
  internal var panel: Panel? = null

  init {
    component.isOpaque = false
  }

  fun <T : JComponent> cell(component: T): Cell<T> {
    this.component.add(component)
    return Cell(component).also { it.root = panel?.root }
  }

  /** The stand-in lays each row out on its own. */
  fun layout(layout: RowLayout): Row = this

  fun topGap(gap: TopGap): Row = apply {
    component.border = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(gap.pixels, 0, 0, 0), component.border)
  }

  /** A combo box of [items]. */
  fun <T> comboBox(items: Collection<T>): Cell<com.intellij.openapi.ui.ComboBox<T>> {
    val model = javax.swing.DefaultComboBoxModel<T>()
    items.forEach(model::addElement)
    return cell(com.intellij.openapi.ui.ComboBox(model))
  }

  fun checkBox(text: String): Cell<com.intellij.ui.components.JBCheckBox> = cell(com.intellij.ui.components.JBCheckBox(text))

  /** A text field for whole numbers in [range]. */
  fun intTextField(range: IntRange? = null): Cell<com.intellij.ui.components.JBTextField> =
    cell(com.intellij.ui.components.JBTextField().apply { columns = 8 })

  fun textField(): Cell<com.intellij.ui.components.JBTextField> =
    cell(com.intellij.ui.components.JBTextField().apply { columns = 20 })

  fun button(text: String, action: (ActionEvent) -> Unit): Cell<javax.swing.JButton> =
    cell(javax.swing.JButton(text).apply { addActionListener(action) })

  /** A radio button of the enclosing buttons group, standing for [value]. */
  fun radioButton(text: String, value: Any? = null): Cell<com.intellij.ui.components.JBRadioButton> {
    val button = com.intellij.ui.components.JBRadioButton(text)
    panel?.buttonsGroup?.add(button, value)
    return cell(button)
  }

  /** HTML text; its links call [action]. */
  fun text(text: String, maxLineLength: Int = 70, action: HyperlinkEventAction? = null): Cell<JEditorPane> =
    comment(text, maxLineLength).applyToComponent {
      if (action != null) addHyperlinkListener { e ->
        if (e.eventType == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED) action.hyperlinkActivated(e)
      }
    }

  /** A link opening [url] in the browser. */
  fun browserLink(text: String, url: String): Cell<ActionLink> = link(text) { com.intellij.ide.BrowserUtil.browse(url) }

  /** [component] inside a scroll pane. */
  fun <T : JComponent> scrollCell(component: T): Cell<T> {
    this.component.add(com.intellij.ui.components.JBScrollPane(component))
    return Cell(component)
  }

  /** Shows the row only while [property] is true. */
  fun visibleIf(property: com.intellij.openapi.observable.properties.AtomicBooleanProperty): Row = apply {
    component.isVisible = property.get()
    property.afterChange { component.isVisible = it }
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
    child.root = panel?.root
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
  internal var root: DialogPanel? = null

  fun applyToComponent(task: T.() -> Unit): Cell<T> = apply { component.task() }

  fun enabled(isEnabled: Boolean): Cell<T> = apply { component.isEnabled = isEnabled }

  /** Space right of the cell. */
  fun gap(gap: RightGap): Cell<T> = apply {
    component.border = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, gap.pixels), component.border)
  }

  /** [listener] runs when the button's selection changes. */
  fun onChanged(listener: (T) -> Unit): Cell<T> = apply {
    (component as? javax.swing.AbstractButton)?.addItemListener { listener(component) }
  }

  /** [callback] runs when the panel applies. */
  fun onApply(callback: () -> Unit): Cell<T> = apply { root?.registerCallbacks(Runnable { callback() }, Runnable {}) { false } }

  /** [callback] runs when the panel resets. */
  fun onReset(callback: () -> Unit): Cell<T> = apply { root?.registerCallbacks(Runnable {}, Runnable { callback() }) { false } }

  /** [callback] tells the panel whether this cell is modified. */
  fun onIsModified(callback: () -> Boolean): Cell<T> = apply { root?.registerCallbacks(Runnable {}, Runnable {}) { callback() } }

  fun align(align: AlignY): Cell<T> = apply { component.alignmentY = align.alignment }

  fun align(align: AlignX): Cell<T> = apply {
    component.alignmentX = align.alignment
    if (align == AlignX.FILL) component.maximumSize = java.awt.Dimension(Int.MAX_VALUE, component.preferredSize.height)
  }

  /** The cell takes the spare space of its row. */
  fun align(align: Align): Cell<T> = apply { component.maximumSize = java.awt.Dimension(Int.MAX_VALUE, Int.MAX_VALUE) }

  fun resizableColumn(): Cell<T> = apply { component.maximumSize = java.awt.Dimension(Int.MAX_VALUE, component.maximumSize.height) }

  fun bold(): Cell<T> = apply { component.font = component.font.deriveFont(java.awt.Font.BOLD) }

  /** A grey comment for the cell; the stand-in shows it as the component's tooltip. */
  fun comment(text: String?, maxLineLength: Int = 70): Cell<T> = apply { component.toolTipText = text }

  /** Enables the component only while [predicate] holds. */
  fun enabledIf(predicate: ComponentPredicate): Cell<T> = apply {
    component.isEnabled = predicate()
    predicate.addListener { component.isEnabled = it }
  }

  fun customize(gaps: UnscaledGaps): Cell<T> = apply {
    component.border = BorderFactory.createCompoundBorder(
      BorderFactory.createEmptyBorder(gaps.top, gaps.left, gaps.bottom, gaps.right), component.border)
  }
}
