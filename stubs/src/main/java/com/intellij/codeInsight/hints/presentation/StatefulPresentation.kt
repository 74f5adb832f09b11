// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.hints.presentation

import java.awt.Point
import java.awt.event.MouseEvent

/**
 * Shows the presentation [getPresentation] picks for its [state]; a new state makes it pick again (the host would
 * repaint the inlay then). Mouse events go to the presentation shown.
 */
abstract class StatefulPresentation<S : Any?>(state: S, val stateMark: StateMark<S>) : InlayPresentation {
  /** Names the kind of state a presentation keeps. */
  class StateMark<T : Any?>(val id: String)

  private var shown: InlayPresentation? = null

  var state: S = state
    set(value) {
      if (value == field) return
      field = value
      shown = null
    }

  /** The presentation for the current state. */
  abstract fun getPresentation(): InlayPresentation

  val currentPresentation: InlayPresentation
    get() = shown ?: getPresentation().also { shown = it }

  override val text: String get() = currentPresentation.text

  override fun mouseClicked(event: MouseEvent, translated: Point) = currentPresentation.mouseClicked(event, translated)

  override fun mouseMoved(event: MouseEvent, translated: Point) = currentPresentation.mouseMoved(event, translated)

  override fun mouseExited() = currentPresentation.mouseExited()
}
