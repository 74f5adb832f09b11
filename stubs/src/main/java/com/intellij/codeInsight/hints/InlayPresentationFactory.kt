// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.hints

import java.awt.Point
import java.awt.event.MouseEvent

/** Builds inlay presentations; here only its hover callback type. */
interface InlayPresentationFactory {
  /** Told while the mouse hovers an inlay and once it leaves. */
  interface HoverListener {
    fun onHover(event: MouseEvent, translated: Point)

    fun onHoverFinished()
  }
}
