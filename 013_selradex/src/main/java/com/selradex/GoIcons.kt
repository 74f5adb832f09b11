/*
 * Provides the Go plug-in's Swing icons as shared constants, each a ShapeIcon holding a colour, a
 * shape and a size. ShapeIcon reports its size as both width and height. It paints on a copy of
 * the caller's Graphics, so its antialiasing hint and colour never reach the caller.
 */
package com.selradex

import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Polygon
import java.awt.RenderingHints
import javax.swing.Icon

/**
 * Icons of the Go plug-in. Plain placeholder shapes: each is a small solid figure in its own colour.
 */
object GoIcons {
  /**
   * Only the tool-window icon is 13 pixels; every other icon uses the default of 12.
   */
  @JvmField val ESCAPE_ANALYSIS_TOOL_WINDOW: Icon = ShapeIcon(Color(0x3871E1), ShapeIcon.Shape.SQUARE, 13)
  @JvmField val ESCAPE_ANALYSIS_ESCAPE: Icon = ShapeIcon(Color(0x3871E1), ShapeIcon.Shape.CIRCLE)
  @JvmField val ESCAPE_ANALYSIS_LEAK: Icon = ShapeIcon(Color(0x8060DB), ShapeIcon.Shape.DIAMOND)
  @JvmField val ESCAPE_ANALYSIS_INLINED: Icon = ShapeIcon(Color(0x31827B), ShapeIcon.Shape.SQUARE)
  @JvmField val ESCAPE_ANALYSIS_CAN_INLINE: Icon = ShapeIcon(Color(0x6AAEA6), ShapeIcon.Shape.TRIANGLE)
  @JvmField val ESCAPE_ANALYSIS_OTHER: Icon = ShapeIcon(Color(0x73767C), ShapeIcon.Shape.CIRCLE)
  @JvmField val SYNTAX_UPDATE: Icon = ShapeIcon(Color(0x5FB865), ShapeIcon.Shape.TRIANGLE)
}

/** A solid [shape] of [color] filling a [size]-pixel square. */
class ShapeIcon(private val color: Color, private val shape: Shape, private val size: Int = 12) : Icon {
  enum class Shape { CIRCLE, SQUARE, DIAMOND, TRIANGLE }

  override fun getIconWidth(): Int = size
  override fun getIconHeight(): Int = size

  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    // A copy of the context is used and disposed in finally, so the settings below stay local to
    // this icon.
    val g2 = g.create() as Graphics2D
    try {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
      g2.color = color
      // Shapes span coordinates 0 to size - 1. For size 12, s is 11, and the circle fills an 11 by
      // 11 box.
      val s = size - 1
      when (shape) {
        Shape.CIRCLE -> g2.fillOval(x, y, s, s)
        // The square is inset by one pixel: for size 12 it is 10 by 10, starting at offset 1.
        Shape.SQUARE -> g2.fillRect(x + 1, y + 1, s - 1, s - 1)
        // The points run top, right, bottom, left. s / 2 is integer division, so s = 11 puts the
        // middle at 5.
        Shape.DIAMOND -> g2.fillPolygon(Polygon(intArrayOf(x + s / 2, x + s, x + s / 2, x), intArrayOf(y, y + s / 2, y + s, y + s / 2), 4))
        // The apex is at the top centre and the base runs along the bottom edge.
        Shape.TRIANGLE -> g2.fillPolygon(Polygon(intArrayOf(x + s / 2, x + s, x), intArrayOf(y, y + s, y + s), 3))
      }
    }
    finally {
      g2.dispose()
    }
  }
}
