// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.components

import java.awt.event.ActionEvent
import javax.swing.Icon
import javax.swing.JButton

/** A button drawn as a link. */
class ActionLink(text: String, action: (ActionEvent) -> Unit) : JButton(text) {
  init {
    isBorderPainted = false
    isContentAreaFilled = false
    addActionListener { action(it) }
  }

  /** Marks the link as leading out of the IDE (the stand-in shows no icon for it). */
  fun setExternalLinkIcon() {
    toolTipText = text
  }

  /** Shows [icon]; with [atRight] after the text. */
  fun setIcon(icon: Icon?, atRight: Boolean) {
    setIcon(icon)
    horizontalTextPosition = if (atRight) LEADING else TRAILING
  }
}
