// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.hints.presentation

import java.awt.Point
import java.awt.event.MouseEvent

/** What an inlay shows; the stand-in host paints no inlays and keeps their text. */
interface InlayPresentation {
  val text: String

  /** The mouse was clicked on the inlay ([translated]: the point within the inlay). */
  fun mouseClicked(event: MouseEvent, translated: Point) {}

  /** The mouse moved over the inlay. */
  fun mouseMoved(event: MouseEvent, translated: Point) {}

  /** The mouse left the inlay. */
  fun mouseExited() {}
}

/** An inlay of plain text. */
class TextInlayPresentation(override val text: String) : InlayPresentation {
  override fun toString(): String = text
}
