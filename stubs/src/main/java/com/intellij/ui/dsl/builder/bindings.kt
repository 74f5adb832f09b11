// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.dsl.builder

import javax.swing.BorderFactory
import kotlin.reflect.KMutableProperty0

/** How a row's cells line up with other rows; the stand-in lays each row out on its own. */
enum class RowLayout { INDEPENDENT, LABEL_ALIGNED, PARENT_GRID }

/** A [Row.text]'s maxLineLength that keeps the text on one line (no width is set). */
const val MAX_LINE_LENGTH_NO_WRAP: Int = -1

/** Space above a row. */
enum class TopGap(val pixels: Int) { SMALL(4), MEDIUM(12) }

/** Space right of a cell. */
enum class RightGap(val pixels: Int) { SMALL(6), COLUMNS(16) }

/** Vertical placement of a cell in its row. */
sealed class AlignY(val alignment: Float) {
  object TOP : AlignY(java.awt.Component.TOP_ALIGNMENT)
  object CENTER : AlignY(java.awt.Component.CENTER_ALIGNMENT)
  object BOTTOM : AlignY(java.awt.Component.BOTTOM_ALIGNMENT)
  object FILL : AlignY(java.awt.Component.CENTER_ALIGNMENT)
}

/** A value read and written by a binding. */
interface MutableProperty<T> {
  fun get(): T
  fun set(value: T)
}

fun <T> KMutableProperty0<T>.toMutableProperty(): MutableProperty<T> = object : MutableProperty<T> {
  override fun get(): T = this@toMutableProperty.get()
  override fun set(value: T) = this@toMutableProperty.set(value)
}
