// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.hints.presentation

/** What an inlay shows; the stand-in host paints no inlays and keeps their text. */
interface InlayPresentation {
  val text: String
}

/** An inlay of plain text. */
class TextInlayPresentation(override val text: String) : InlayPresentation {
  override fun toString(): String = text
}
