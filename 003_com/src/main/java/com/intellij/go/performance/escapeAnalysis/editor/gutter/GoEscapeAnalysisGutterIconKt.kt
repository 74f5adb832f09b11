@file:JvmName("GoEscapeAnalysisGutterIconKt")

package com.intellij.go.performance.escapeAnalysis.editor.gutter

// Gutter icon styling constants (in pixels, scaled with JBUI.scale()).
const val HORIZONTAL_PADDING_PX = 4
/**
 * All values are unscaled and pass through JBUI.scale() before use.
 */
const val VERTICAL_PADDING_PX = 2
const val ICON_TEXT_GAP_PX = 2
const val CORNER_ARC_PX = 8
const val DEFAULT_ICON_HEIGHT_PX = 16
