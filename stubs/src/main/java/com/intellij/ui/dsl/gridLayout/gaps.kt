// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.dsl.gridLayout

/** Gaps around a cell, in unscaled pixels. */
data class UnscaledGaps(val top: Int = 0, val left: Int = 0, val bottom: Int = 0, val right: Int = 0)

/** Gaps above and below a row, in unscaled pixels. */
data class UnscaledGapsY(val top: Int = 0, val bottom: Int = 0)
