package com.intellij.go.performance.structOptimization.ui

import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.Gray
import com.intellij.ui.JBColor
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.GraphicsUtil
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Cursor
import java.awt.Dimension
import java.awt.FontMetrics
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.geom.Path2D
import javax.swing.JComponent

/**
 * Rounded badge-pill breadcrumb separator showing [text]. The pill sits
 * at a fixed offset from the left edge, with a thin wave line on each
 * side of it.
 */
internal class WaveBreadcrumbSeparator(private val text: String, private val onClick: (() -> Unit)? = null) : JComponent() {
  init {
    // Zero preferred width leaves the horizontal size to the layout; only the height is fixed.
    preferredSize = Dimension(0, HEIGHT)
    isOpaque = false
    // With an onClick handler the component gets a hand cursor and
    // invokes the handler on mouse clicks.
    if (onClick != null) {
      cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
      addMouseListener(object : MouseAdapter() {
        override fun mouseClicked(e: MouseEvent) {
          onClick.invoke()
        }
      })
    }
  }

  private val badgeFont: JBFont by lazy(LazyThreadSafetyMode.NONE) { JBUI.Fonts.smallFont() }

  override fun paintComponent(g: Graphics) {
    super.paintComponent(g)
    // Drawing on a copy keeps font, color and stroke changes from leaking into the caller's
    // Graphics.
    val g2 = g.create() as Graphics2D
    GraphicsUtil.setupAAPainting(g2)
    val midY = height / 2

    g2.font = badgeFont
    val fm: FontMetrics = g2.fontMetrics
    val textWidth: Int = fm.stringWidth(text)
    val badgeWidth: Int = textWidth + BADGE_H_PAD * 2
    // The extra 4px pads the pill height, and the +2 on the text baseline centers the text in that
    // padding.
    val badgeHeight: Int = fm.height + 4
    val badgeX: Int = BADGE_LEFT
    val badgeY: Int = midY - badgeHeight / 2

    // Wave behind the badge. Two segments — pre-badge ends BADGE_GAP
    // before the pill's left edge, post-badge starts BADGE_GAP after
    // its right edge — so the wave wraps around the pill with a
    // consistent margin instead of drawing through it. Both
    // segments draw the same stroke; the gap is background.
    g2.color = WaveBreadcrumbSeparator.Companion.WAVE_COLOR
    g2.stroke = WAVE_STROKE
    // When the pill's left gap reaches the left edge, endX <= startX and this segment is skipped.
    drawWave(g2, 0, badgeX - BADGE_GAP, midY)
    drawWave(g2, badgeX + badgeWidth + BADGE_GAP, width, midY)

    // Pill background + text.
    g2.color = WaveBreadcrumbSeparator.Companion.BADGE_BG
    g2.fillRoundRect(badgeX, badgeY, badgeWidth, badgeHeight, BADGE_RADIUS, BADGE_RADIUS)
    g2.color = WaveBreadcrumbSeparator.Companion.BADGE_FG
    g2.drawString(text, badgeX + BADGE_H_PAD, badgeY + fm.ascent + 2)

    g2.dispose()
  }

  private fun drawWave(g2: Graphics2D, startX: Int, endX: Int, midY: Int) {
    if (endX <= startX) {
      return
    }
    // Horizontal step follows the `diff.divider.width` registry value
    // (scaled, at least 2px); the wave's half-height is a scaled 3px.
    val amplitude: Int = (JBUIScale.scale(Registry.intValue("diff.divider.width")) / 6).coerceAtLeast(2)
    val halfAmplitude: Int = JBUIScale.scale(3)
    val period: Int = 4 * amplitude
    // Top and bottom control points lie halfAmplitude above and below midY, so the wave's vertical
    // extent does not depend on amplitude.
    val cyTop: Double = (midY - halfAmplitude).toDouble()
    val cyBottom: Double = (midY + halfAmplitude).toDouble()
    val offset: Double = amplitude / 2.0

    // Cover [startX, endX) with whole wave periods; the clip trims the
    // partial periods at both edges.
    val firstPeakIdx: Int = Math.floorDiv(startX + amplitude, period)
    val lastPeakIdx: Int = Math.floorDiv(endX - 1 + amplitude, period)

    val gg: Graphics2D = g2.create() as Graphics2D
    try {
      // The clip keeps whole periods that overhang either end, and the part under the badge gap,
      // from being painted.
      gg.clipRect(startX, 0, endX - startX, height)
      val path: Path2D.Double = Path2D.Double()
      path.moveTo((firstPeakIdx * period - amplitude).toDouble(), cyTop)
      for (i in firstPeakIdx..lastPeakIdx) {
        val peakX: Double = (i * period - amplitude).toDouble()
        // Each period is four quadratic segments: top to middle, middle to bottom, bottom to
        // middle, middle to top.
        path.quadTo(peakX + amplitude - offset, cyTop, peakX + amplitude, midY.toDouble())
        path.quadTo(peakX + 2 * amplitude - offset, cyBottom, peakX + 2 * amplitude, cyBottom)
        path.quadTo(peakX + 3 * amplitude - offset, cyBottom, peakX + 3 * amplitude, midY.toDouble())
        path.quadTo(peakX + 4 * amplitude - offset, cyTop, peakX + 4 * amplitude, cyTop)
      }
      gg.draw(path)
    }
    finally {
      gg.dispose()
    }
  }

  companion object {
    private val WAVE_COLOR: JBColor = JBColor(Gray.xD0, Color(0x393B40))
    private val BADGE_BG: JBColor = JBColor(Color(0xEBECF0), Color(0x2B2D30))
    private val BADGE_FG: JBColor = JBColor(Color(0x6C707E), Color(0x868A91))

    private const val HEIGHT: Int = 26
    private const val BADGE_H_PAD: Int = 8
    private const val BADGE_RADIUS: Int = 8

    // Fixed leading offset of the badge pill from the left edge.
    private const val BADGE_LEFT: Int = 11

    // Gap between the badge pill and the wave on both sides.
    private const val BADGE_GAP: Int = 2

    private val WAVE_STROKE: BasicStroke = BasicStroke(1f)
  }
}
