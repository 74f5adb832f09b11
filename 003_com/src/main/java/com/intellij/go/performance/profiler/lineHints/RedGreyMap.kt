/*
 * Groups line-profiler label colors into hot, basic and ignored sets, each with background and
 * foreground; Kotlin initializes them all on first use of the object.
 */
package com.intellij.go.performance.profiler.lineHints

import com.intellij.ui.JBColor
import com.intellij.util.ui.JBUI
import java.awt.Color

/**
 * Color map for line profiling highlighting using heat map style colors (red for hot lines, grey for cold lines).
 */
object RedGreyMap {
  /**
   * Each JBColor takes its light-theme value first and dark-theme value second, passed to color
   * with a named key.
   */
  val hotBackground: Color = color("LineProfiler.HotLine.labelBackground", JBColor(0xFFE0E0, 0x593D41))
  val hotHoverBackground: Color = color("LineProfiler.HotLine.hoverBackground", JBColor(0xFFCCCC, 0x704745))
  val hotForeground: Color = color("LineProfiler.HotLine.foreground", JBColor(0xC7222D, 0xFF5261))

  val basicBackground: Color = color("LineProfiler.Line.labelBackground", JBColor(0xDFDFDF, 0x43474A))
  val basicHoverBackground: Color = color("LineProfiler.Line.hoverBackground", JBColor(0xD1D1D1, 0x4A4E52))
  val basicForeground: Color = color("LineProfiler.Line.foreground", JBColor(0x616769, 0x787878))

  /**
   * Same background values as basic lines; only the foreground is paler.
   */
  val ignoredBackground: Color = color("LineProfiler.IgnoredLine.labelBackground", JBColor(0xDFDFDF, 0x43474A))
  val ignoredForeground: Color = color("LineProfiler.IgnoredLine.foreground", JBColor(0xB0B0B0, 0x646464))

  /**
   * Comes from the theme's focus error color, not from a keyed pair.
   */
  val errorStripeBackground: Color =  JBUI.CurrentTheme.Focus.errorColor(true)
}
